/*
 * Captures the default handler present at construction, so a crash reaches the listener first and
 * that earlier handler second.
 */
package p.haeg.adapter

/**
 * Installed as the default uncaught exception handler: tells the listener of the crash, then
 * hands the exception on to the handler that was installed before it.
 */
class AppHarbrExceptionHandler(private val listener: Listener) : Thread.UncaughtExceptionHandler {

    private val previousHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    interface Listener {
        fun onUncaughtException(exception: Throwable)

        fun reportPendingCrashes()
    }

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        try {
            listener.onUncaughtException(exception)
        } finally {
            // In finally, so the earlier handler still runs if the listener throws; with no
            // earlier handler, nothing more happens.
            previousHandler?.uncaughtException(thread, exception)
        }
    }
}
