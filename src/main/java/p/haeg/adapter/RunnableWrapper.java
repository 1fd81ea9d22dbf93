/*
 * Passes run straight to the wrapped task; only the catch path adds work, logging first and then
 * reporting.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;

/**
 * Runs a task so that an exception it throws is logged and reported instead of ending the thread.
 */
public class RunnableWrapper implements Runnable {
    @NonNull
    private final Runnable runnable;

    public RunnableWrapper(@NonNull Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (Exception e) {
            ErrorLogger.log(e);
            CrashReporter.INSTANCE.reportException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }
}
