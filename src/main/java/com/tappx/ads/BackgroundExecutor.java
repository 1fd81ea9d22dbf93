/*
 * Runs submitted work on one shared background thread, one task at a time in the order submitted.
 */
package com.tappx.ads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Single background thread for work off the main thread.
 */
public class BackgroundExecutor {
    /**
     * Static and never shut down here, so its one thread, once started, stays available for later
     * tasks.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
