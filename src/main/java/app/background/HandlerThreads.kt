package app.background

import android.os.HandlerThread

fun createHandlerThread(handler: (Throwable) -> Boolean = { false }): HandlerThread {
    // The nanosecond timestamp gives each thread a name distinct from other threads created this
    // way.
    return HandlerThread(System.nanoTime().toString()).apply {
        setUncaughtExceptionHandler { t, u ->
            handleUncaughtException(handler, t, u)
        }
    }.apply { start() }
}

private fun handleUncaughtException(
    handler: (Throwable) -> Boolean,
    t: Thread,
    e: Throwable,
) {
    // The default handler consumes nothing, so every uncaught exception is passed on to the
    // process-wide default uncaught-exception handler.
    if (!handler(e)) {
        Thread.getDefaultUncaughtExceptionHandler()?.uncaughtException(t, e)
    }
}
