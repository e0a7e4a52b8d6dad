/*
 * AsyncTask that runs one Runnable on a background thread, optionally after sleeping a given
 * number of milliseconds.
 */
package com.prirera.interact.helpers;

import android.os.AsyncTask;

public class HelperTask extends AsyncTask<Void,Void,Void> {

    final Runnable task;

    long delayMillis;

    HelperTask(Runnable task) {
        this.task = task;
        // -1 means no delay, since doInBackground sleeps only for values of zero or more.
        this.delayMillis = -1;
    }

    HelperTask(Runnable task, long delayMillis) {
        this.task = task;
        this.delayMillis = delayMillis;
    }

    @Override
    protected void onProgressUpdate(Void... values) { }

    @Override
    protected void onPostExecute(Void result) { }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            if( delayMillis >= 0 )
                Thread.sleep( delayMillis );
            // Checked after the sleep so a task cancelled during its delay never runs; an
            // interrupted sleep skips it too.
            if( isCancelled() )
                return null;
            task.run();
            return null;
        } catch( InterruptedException e ) {

        }
        return null;
    }

}
