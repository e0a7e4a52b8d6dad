package com.prirera.interact.helpers;

import androidx.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Convenience class that provides success checks, cancel checks and fail checks for a Task Continuation.
 * The callback `convert` should return the object to set the taskCompletionSource object to,
 * returning null will not set the taskCompletionSource in anyway but the continuation will continue to the next in the chain.
 */
public class ContinueWithSuccess<TResult, TTcsType> implements Continuation<TResult, Void> {

    private final TaskCompletionSource<TTcsType> completionSource;
    private final IContinueCallback<TTcsType, TResult> callback;

    public ContinueWithSuccess(@NonNull TaskCompletionSource<TTcsType> completionSource, @NonNull IContinueCallback<TTcsType, TResult> callback) {
        this.completionSource = completionSource;
        this.callback = callback;
    }

    /**
     * Always returns null, so the next continuation gets no result and the outcome reaches callers
     * only through the completion source.
     */
    @Override
    public Void then(Task<TResult> task) {
        if (task.isFaulted()) {
            completionSource.setError(task.getError());
        } else if (task.isCancelled()) {
            completionSource.setCancelled();
        } else if(task.isCompleted()) {
            TResult data = task.getResult();
            TTcsType dataToSet = callback.convert(data);

            // A null from convert leaves the completion source unset. The branches are exclusive,
            // so each call applies at most one outcome.
            if(dataToSet != null){
                completionSource.setResult(dataToSet);
            }
        }

        return null;
    }

    public interface IContinueCallback<TTcsType, TResult> {
        TTcsType convert(TResult from);
    }
}
