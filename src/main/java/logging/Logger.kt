/*
 * Each method writes one line to android.util.Log at its level under tagName. The companion is
 * itself a Logger with the default tag, so static calls such as Logger.debug reach one shared
 * logger, and instance and logger both return that same object. tag builds a new Logger on every
 * call.
 */
package logging

import android.util.Log

/**
 * The app's log: messages go to logcat under one tag, or under the tag chosen with [tag].
 * Messages given with arguments are formatted with String.format.
 */
open class Logger(private val tagName: String = "CountryRadios") {

    fun log(message: String) {
        Log.d(tagName, message)
    }

    fun debug(message: String, vararg args: Any?) {
        // With no args the message is logged as is, so a % in it needs no escaping. With args, a %
        // that is not a valid format specifier makes String.format throw.
        Log.d(tagName, if (args.isEmpty()) message else String.format(message, *args))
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

    fun error(t: Throwable, message: String) {
        Log.e(tagName, message, t)
    }

    fun logException(t: Throwable) {
        // The throwable's message is used as the log text and may be null.
        Log.e(tagName, t.message, t)
    }

    fun logException(t: Throwable, message: String) {
        Log.e(tagName, message, t)
    }

    companion object : Logger() {
        @JvmStatic
        val instance: Logger get() = this

        @JvmStatic
        val logger: Logger get() = this

        fun tag(name: String): Logger = Logger(name)
    }
}
