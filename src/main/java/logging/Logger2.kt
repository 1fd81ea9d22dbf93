package logging

import android.util.Log

/**
 * Second log facade the code uses; [instance] and [logger] are the same log, [tag] one with its
 * own logcat tag.
 */
open class Logger2(private val tagName: String = "CountryRadios") {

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

    companion object : Logger2() {
        @JvmStatic
        val instance: Logger2 get() = this

        @JvmStatic
        val logger: Logger2 get() = this

        fun tag(name: String): Logger2 = Logger2(name)
    }
}
