package com.prirera.interact.extensions

import bolts.Continuation
import bolts.Task
import bolts.TaskCompletionSource
import com.prirera.interact.api.ICallback

/**
 * A null source counts as not pending.
 */
fun <T> isTaskPending(source: TaskCompletionSource<T>?): Boolean{
    return source != null && !source.task.isCompleted
}

/**
 * As continueWithSuccess, with callback run on the main thread. The callback takes Any? values (a raw
 * ICallback): a generic call passes an Object[], which a callback typed ICallback<String> would cast and reject.
 */
fun <T> continueOnUiWithSuccess(task: Task<T>, completionSource: TaskCompletionSource<*>, callback: ICallback<Any?>) {
    task.continueWith(ContinueWithSuccessContinuation<T, Unit>(task, completionSource, callback), ContinueOnUiExecutor)
}

/**
 * Faults and cancellations are forwarded to completionSource; callback runs only on success and
 * must complete completionSource itself.
 */
fun <T> Task<T>.continueWithSuccess(completionSource: TaskCompletionSource<*>, callback: (T) -> Unit){
    continueWith(object: Continuation<T, Unit> {
        override fun then(completedTask: Task<T>) {
            if(this@continueWithSuccess.isFaulted){
                completionSource.setError(this@continueWithSuccess.error)
            } else if(this@continueWithSuccess.isCancelled) {
                completionSource.setCancelled()
            } else {
                callback(this@continueWithSuccess.result)
            }
        }
    })
}
