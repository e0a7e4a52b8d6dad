/*
 * Runs work off or on the UI thread. HelperTask instances go to AsyncTask's shared thread pool,
 * and runnables meant for the UI thread are posted to a Handler on the main Looper.
 */
package com.prirera.interact.helpers;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public class ThreadHelper {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runInBackground(Runnable runnable) {
        new HelperTask(runnable).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Returns the started task so the caller keeps a reference to it.
     */
    public static HelperTask runDelayed(Runnable runnable, long millis) {
        HelperTask task = new HelperTask(runnable, millis);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }
}
