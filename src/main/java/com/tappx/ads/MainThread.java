/*
 * Queues runnables onto the main looper through one shared Handler, so code on any thread can hand
 * work to the UI thread.
 */
package com.tappx.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread.
 */
public class MainThread {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
