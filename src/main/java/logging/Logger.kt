package logging

import android.util.Log

/**
 * The app's log: messages go to logcat under one tag, or under the tag chosen with [tag].
 */
open class Logger(private val tagName: String = "CountryRadios") {

    fun log(message: String) {
        Log.d(tagName, message)
    }

    fun debug(message: String) {
        Log.d(tagName, message)
    }

    fun info(message: String) {
        Log.i(tagName, message)
    }

    fun warn(message: String) {
        Log.w(tagName, message)
    }

    fun error(message: String, t: Throwable? = null) {
        Log.e(tagName, message, t)
    }

    fun logException(t: Throwable) {
        Log.e(tagName, t.message, t)
    }

    companion object : Logger() {
        @JvmStatic
        val instance: Logger get() = this

        @JvmStatic
        val logger: Logger get() = this

        fun tag(name: String): Logger = Logger(name)
    }
}
