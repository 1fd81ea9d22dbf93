/*
 * Starts an AsyncTask on the shared THREAD_POOL_EXECUTOR instead of the default serial executor
 * and passes the params through.
 */
package com.tappx.ads;

import android.os.AsyncTask;

/**
 * Runs async tasks on the shared thread pool so they do not queue behind each other.
 */
public class TaskExecutor {
    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
