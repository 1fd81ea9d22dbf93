/*
 * update saves the work mode under a fixed key in private shared preferences. On a
 * package-replaced broadcast, onReceive reads that value back, matches it against the WorkMode
 * values by getValue, makes the match current and launches it through SdkAccessor.
 */
package com.zalrobex.sdk.core.broadcast.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.SdkAccessor
import com.zalrobex.weplansdk.WorkMode

/**
 * Keeps the work mode the host last ran the SDK in, and starts that mode again when the host app
 * is updated.
 */
class HostReceiver : BroadcastReceiver() {

    companion object {
        private const val PREFERENCES = "weplan_sdk_host"
        private const val KEY_WORK_MODE = "work_mode"

        fun update(context: Context, workMode: WorkMode) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_WORK_MODE, workMode.getValue())
                .apply()
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Every other broadcast is ignored.
        if (intent.action != Intent.ACTION_MY_PACKAGE_REPLACED) return
        val value = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_WORK_MODE, null)
        // If nothing is stored, or no WorkMode matches the stored value, the method ends here
        // without launching anything.
        val workMode = WorkMode.values().firstOrNull { it.getValue() == value } ?: return
        Logger.info("Host updated, relaunching $value")
        WorkMode.setCurrent(workMode)
        SdkAccessor.get(context).getWorkMode().launch()
    }
}
