/*
 * Bolts continuation that copies a faulted or cancelled outcome into a separate completion source
 * and otherwise hands the result to the callback.
 */
package com.prirera.interact.extensions

import bolts.Continuation
import bolts.Task
import bolts.TaskCompletionSource
import com.prirera.interact.api.ICallback

internal class ContinueWithSuccessContinuation<TTaskResult, TContinuationResult>(private val task: Task<TTaskResult>,
                                                                                 private val completionSource: TaskCompletionSource<*>,
                                                                                 private val callback: ICallback<Any?>) : Continuation<TTaskResult, Unit> {
    override fun then(completedTask: Task<TTaskResult>) {
        if(task.isFaulted){
            completionSource.setError(task.error)
        } else if(task.isCancelled) {
            completionSource.setCancelled()
        } else {
            // On success nothing is set on completionSource here, so it stays pending unless the
            // callback completes it.
            callback.call(task.result)
        }
    }
}
