/*
 * Writes info and error messages to android.util.Log under one tag, using String.format only when
 * arguments are given; Log and the companion both supply the default tag and make tagged loggers.
 */
package com.zalrobex.utils.logger

/**
 * SDK log: messages go to android.util.Log under the SDK tag, or the tag given to [tag].
 */
open class Logger(private val tagName: String) {

    fun info(message: String, vararg args: Any?) {
        android.util.Log.i(tagName, format(message, args))
    }

    fun error(message: String, vararg args: Any?) {
        android.util.Log.e(tagName, format(message, args))
    }

    fun error(throwable: Throwable?, message: String, vararg args: Any?) {
        android.util.Log.e(tagName, format(message, args), throwable)
    }

    /**
     * With no args the message is logged as is, so a literal % needs no escaping then.
     */
    private fun format(message: String, args: Array<out Any?>): String =
        if (args.isEmpty()) message else String.format(message, *args)

    object Log : Logger("WeplanSdk") {
        fun tag(tag: String): Logger = Logger(tag)
    }

    companion object : Logger("WeplanSdk") {
        fun tag(tag: String): Logger = Logger(tag)
    }
}
