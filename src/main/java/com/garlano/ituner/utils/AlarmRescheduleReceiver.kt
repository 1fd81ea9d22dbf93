/*
 * Restores the alarm schedule when the system reports that the app's permission to set exact
 * alarms has changed, handing the work to ExactAlarmPermissions.
 */
package com.garlano.ituner.utils

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import logging.Logger

class AlarmRescheduleReceiver : BroadcastReceiver() {
    
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }

        // That permission broadcast only exists from Android 12 (API S) onward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return
        }

        if (intent.action == AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED) {
            Logger.debug("Alarm permissions changed")
            ExactAlarmPermissions.rescheduleAfterPermissionChange(context)
        }
    }
}
