/*
 * Writes messages at debug level and exceptions at warning level to logcat, all under one fixed
 * tag.
 */
package p.haeg.adapter

import android.util.Log

/**
 * The engine's log: messages and caught exceptions go to logcat under one tag.
 */
object ErrorLogger {
    private const val TAG = "AppHarbr"

    @JvmStatic
    fun log(message: String?) {
        Log.d(TAG, message ?: "null")
    }

    @JvmStatic
    fun log(throwable: Throwable?) {
        // With a null throwable, or one with no message, the text is "error".
        Log.w(TAG, throwable?.message ?: "error", throwable)
    }
}
