/*
 * Writes test messages to Logcat under one fixed tag, and logError also records that a failure
 * occurred.
 */
package p.haeg.adapter

import android.util.Log

abstract class TestLogger {
    private val tag: String = "[DemoSDKTest]"
    var lastMessage: String = ""
    /**
     * The setter is private and only logError assigns it, so once set it stays true for the
     * instance.
     */
    var failed: Boolean = false
        private set

    fun logInfo(text: String) {
        Log.i(tag, text)
    }

    fun logSuccess(text: String) {
        Log.i(tag, text)
    }

    fun logError(text: String) {
        // The error line is the ERROR label, the text, a space, then lastMessage.
        Log.i(tag, LogLevel.ERROR.label + text + " " + lastMessage)
        failed = true
    }
}
