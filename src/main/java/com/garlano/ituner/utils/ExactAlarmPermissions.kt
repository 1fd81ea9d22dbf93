/*
 * Checks whether the app may post notifications and set exact alarms, and drives the alarm
 * schedule through AlarmScheduler at startup, after boot and on permission changes. The saved
 * alarm time, weekday set and enabled flag are read from default SharedPreferences. If the alarm
 * is on but the exact-alarm permission is missing, an ongoing notification with id 1110 links to
 * the system settings screen. It is removed again when the permission state changes.
 */
package com.garlano.ituner.utils

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.PendingIntentCompat
import androidx.preference.PreferenceManager
import app.analytics.AnalyticsEvents
import app.ui.styles.AdKeys
import app.ui.styles.IconIds
import com.garlano.ituner.preference.TimePreference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger
import app.application.runSafely

object ExactAlarmPermissions {
    fun buildExactAlarmSettingsIntent(packageName: String?): Intent {
        // A null package name gives the intent without a data Uri; otherwise the Uri is
        // "package:<name>".
        val uri = packageName?.let { Uri.parse("package:$it") }
        return Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri)
    }

    fun hasExactAlarmPermission(context: Context): Boolean {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Before Android 12, exact alarms need no runtime grant, so the check passes.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmManager.canScheduleExactAlarms()
        } else {
            true // Assume permission on older versions
        }
    }

    fun areNotificationsEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    fun hasRequiredPermissions(context: Context): Boolean {
        return areNotificationsEnabled(context) && hasExactAlarmPermission(context)
    }

    fun createAlarmPendingIntent(context: Context): PendingIntent {
        val exactAlarmIntent = buildExactAlarmSettingsIntent(context.packageName)
        // isMutable false makes the PendingIntent immutable, and FLAG_CANCEL_CURRENT with this
        // fixed request code replaces any earlier one.
        return PendingIntentCompat.getActivity(context, 102, exactAlarmIntent, PendingIntent.FLAG_CANCEL_CURRENT, false)!!
    }

    fun openExactAlarmSettings(activity: Activity, packageName: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activity.startActivity(buildExactAlarmSettingsIntent(packageName))
        }
    }

    fun isAlarmEnabled(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getBoolean(context.getString(AdKeys.alarmEnabledKey), false)
    }

    /**
     * Nothing happens unless both the time string and the day set are saved. The enabled flag is
     * passed as scheduleWeekly's cancelNotification, so a disabled alarm cancels every slot, and
     * an empty day set with the alarm on schedules the one-time slot.
     */
    fun rescheduleAlarm(context: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val alarmKey = context.getString(AdKeys.alarmTimeKey)
        val alarmValue = prefs.getString(alarmKey, null)
        val daysKey = context.getString(AdKeys.alarmDaysKey)
        val days = prefs.getStringSet(daysKey, null)
        val enabledKey = context.getString(AdKeys.alarmEnabledKey)
        val enabled = prefs.getBoolean(enabledKey, false)

        if (alarmValue != null && days != null) {
            AlarmScheduler.scheduleWeekly(
                context, days, TimePreference.parseHour(alarmValue),
                TimePreference.parseMinute(alarmValue), enabled
            )
        }
    }

    fun cancelAlarmNotification(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(1110)
    }

    /**
     * With the alarm off, every slot is cancelled; with it on and permission granted, nothing is
     * rescheduled here.
     */
    fun initializeAlarm(context: Context) {
        if (!isAlarmEnabled(context)) {
            AlarmScheduler.scheduleDefaultAlarms(context)
        } else if (!hasExactAlarmPermission(context)) {
            Logger.info("onApplicationCreated() don't have permissions for scheduling alarm")
            showPermissionNotification(context)
        }
    }

    /**
     * Registered alarms do not survive a reboot, so they are rebuilt when permitted; otherwise the
     * user is prompted only if the alarm is on.
     */
    fun onBootReceived(context: Context) {
        if (hasExactAlarmPermission(context)) {
            rescheduleAlarm(context)
        } else {
            Logger.info("onBootReceived() don't have permissions for scheduling alarm")
            if (isAlarmEnabled(context)) {
                showPermissionNotification(context)
            }
        }
    }

    fun rescheduleAfterPermissionChange(context: Context) {
        // The prompt is cleared first, so it goes away whether the permission was granted or
        // revoked.
        cancelAlarmNotification(context)
        if (hasExactAlarmPermission(context)) {
            rescheduleAlarm(context)
        }
    }

    /**
     * Runs on the IO dispatcher in GlobalScope and returns its Job; a missing or blank time ends
     * it early. Minutes count from midnight, so hour 7 and minute 30 give 7 * 60 + 30 = 450.
     */
    fun launchAlarmRestore(context: Context, analyticsManager: AnalyticsEvents) = GlobalScope.launch(Dispatchers.IO) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val alarmKey = context.getString(AdKeys.alarmTimeKey)
        val alarmValue = prefs.getString(alarmKey, null) ?: return@launch

        if (alarmValue.isBlank()) {
            return@launch
        }

        val alarmEnabledKey = context.getString(AdKeys.alarmEnabledKey)
        val alarmEnabledValue = prefs.getBoolean(alarmEnabledKey, false)

        runSafely {
            val alarmMinutes = TimePreference.parseHour(alarmValue) * 60 +
                TimePreference.parseMinute(alarmValue)
            analyticsManager.setAlarmTime(alarmEnabledValue, alarmMinutes)
        }
    }

    fun showPermissionNotification(context: Context) {
        val title = context.getString(AdKeys.exactAlarmPermissionTitle)
        val text = context.getString(AdKeys.exactAlarmPermissionText)
        val settingsIntent = createAlarmPendingIntent(context)

        // The notification is ongoing, so it cannot be swiped away, and the same settings
        // PendingIntent serves both the tap and the action button.
        val builder = NotificationCompat.Builder(context, "DEFAULT_NOTIFICATION_CHANNEL")
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(IconIds.notificationIcon)
            .setOngoing(true)
            .setContentIntent(settingsIntent)

        val actionText = context.getString(AdKeys.exactAlarmPermissionAction)
        builder.addAction(android.R.drawable.ic_lock_idle_alarm, actionText, settingsIntent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(1110, builder.build())
    }
}
