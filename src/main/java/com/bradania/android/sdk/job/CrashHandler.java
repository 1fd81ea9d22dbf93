/*
 * An uncaught-exception handler that logs the exception and then passes it to the handler it
 * replaced. Creating one does not install it, so the caller must set it as the default handler.
 */
package com.bradania.android.sdk.job;

import android.content.Context;

import com.bradania.android.sdk.Public.EDebug;

/**
 * Logs an uncaught exception of the SDK's threads, then hands it to the handler that was set
 * before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // When the current default is already a CrashHandler, its saved predecessor is taken
        // instead. That way, installing a second one does not log the same crash twice.
        this.previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        EDebug.l(throwable, "CrashHandler: uncaught exception in " + thread.getName());
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
