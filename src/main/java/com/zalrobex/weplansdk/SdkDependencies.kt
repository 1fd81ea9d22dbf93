/*
 * Reads host app facts for the SDK from the app's ApplicationInfo.
 */
package com.zalrobex.weplansdk

import android.content.Context
import android.content.pm.ApplicationInfo

/** What the SDK reads from the host app. */
class SdkDependencies(private val context: Context) {

    fun getAppHostInfo(): AppHostInfo = AppHostInfo(context.applicationInfo)

    class AppHostInfo(private val applicationInfo: ApplicationInfo) {
        // Kotlin's infix and binds tighter than !=, so this tests whether the debuggable bit is
        // set in flags.
        fun isDebug(): Boolean = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }
}

/**
 * Falls back to the receiver when applicationContext is null.
 */
fun Context.getSdkDependencies(): SdkDependencies = SdkDependencies(applicationContext ?: this)
