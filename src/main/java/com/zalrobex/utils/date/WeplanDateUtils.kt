/*
 * Holds the first application context it is given and reads the current epoch millis.
 */
package com.zalrobex.utils.date

import android.content.Context

object WeplanDateUtils {

    private var appContext: Context? = null

    /** Keeps the application context; safe to call more than once. */
    fun init(context: Context) {
        if (appContext == null) appContext = context.applicationContext
    }

    fun nowMillis(): Long = System.currentTimeMillis()
}
