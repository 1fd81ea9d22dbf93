package alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.os.Build

object AlarmCompat {
    /**
     * An exact alarm that also fires in idle mode, where the app may schedule exact alarms (always
     * before Android 12); otherwise the closest inexact one.
     */
    fun scheduleExact(alarmManager: AlarmManager, type: Int, triggerAtMillis: Long, operation: PendingIntent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation)
        } else {
            alarmManager.setAndAllowWhileIdle(type, triggerAtMillis, operation)
        }
    }
}
