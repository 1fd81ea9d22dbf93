package logging

import android.util.Log

/**
 * App-wide log facade over android.util.Log; [logger] is the same instance for callers that go
 * through it.
 */
object Logger2 {

    private const val TAG = "CountryRadios"

    @JvmStatic
    val logger: Logger2 get() = this

    @JvmStatic
    fun log(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun debug(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun info(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun warn(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun error(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun error(throwable: Throwable, message: String) {
        Log.e(TAG, message, throwable)
    }

    @JvmStatic
    fun d(throwable: Throwable, message: String) {
        Log.d(TAG, message, throwable)
    }
}
