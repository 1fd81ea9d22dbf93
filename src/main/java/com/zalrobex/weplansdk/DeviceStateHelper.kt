/*
 * Decides how the SDK may start: whether it starts again on its own, and whether it must run in
 * background mode. Both read live state on every call and keep nothing.
 */
package com.zalrobex.weplansdk

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process

/** Device state checks for how the SDK may run. */
object DeviceStateHelper {

    /**
     * The SDK starts again on its own only when the host enabled it before (with its credentials,
     * behind its consent) and, when asked, only in the SDK's process.
     */
    fun shouldAutoInit(context: Context, checkProcess: Boolean): Boolean =
        WeplanSdk.isEnabled(context) && (!checkProcess || WeplanSdk.isSdkProcess(context))

    /**
     * From Android 12 a foreground service can't be started while the app is in the background,
     * so there the SDK runs in background mode unless the app's process is in the foreground.
     */
    fun shouldUseBackground(context: Context): Boolean {
        // Below S this returns false at once, without looking up the process.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return false
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The list can be null; the app's own entry is found by pid.
        val process = activityManager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }
        // A missing entry counts as background. Larger importance codes mean less important, so a
        // process at 125 (FOREGROUND_SERVICE) is above 100 and gives true.
        return process == null || process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }
}
