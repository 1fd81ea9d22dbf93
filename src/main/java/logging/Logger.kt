package logging

import android.util.Log

/**
 * App-wide log facade over android.util.Log. Messages given with arguments are formatted with
 * String.format.
 */
object Logger {

    private const val TAG = "CountryRadios"

    @JvmStatic
    fun log(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun debug(message: String, vararg args: Any?) {
        Log.d(TAG, if (args.isEmpty()) message else String.format(message, *args))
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
    fun logException(throwable: Throwable, message: String) {
        Log.e(TAG, message, throwable)
    }
}
