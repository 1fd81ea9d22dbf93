/*
 * Schedules the app's alarm clock through AlarmManager and handles the broadcasts those alarms
 * fire. Each slot is an int: 1 to 7 for Calendar weekdays, 0 for the one-time alarm and -1 for
 * snooze. A slot gets two alarm-clock entries: the alarm itself and an earlier reminder that posts
 * a dismissible notification. Both broadcast back here with the slot and the target Calendar as
 * extras. onReceive then starts AlarmService, shows or clears the reminder, and either reschedules
 * the slot or turns off the stored alarm flag.
 */
package com.garlano.ituner.utils

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.format.DateFormat
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.os.ConfigurationCompat
import androidx.preference.PreferenceManager
import app.ui.styles.AdKeys
import app.ui.styles.DrawableIds
import com.garlano.ituner.application.activities.EditAlarmPlaceholderActivity
import com.garlano.ituner.media.service2.AlarmService
import device.NotificationsChecker
import java.util.Calendar
import logging.Logger

class AlarmScheduler : BroadcastReceiver() {

    companion object AlarmHelper {
        const val ACTION_ALARM_START = "AlarmScheduler.ACTION_ALARM_START"
        const val ACTION_ALARM_NOTIF_SHOW = "AlarmScheduler.ACTION_ALARM_NOTIF_SHOW"
        const val ACTION_ALARM_NOTIF_DISMISS = "AlarmScheduler.ACTION_ALARM_NOTIF_DISMISS"
        const val EXTRA_WEEK_DAY = "AlarmScheduler.EXTRA_WEEK_DAY"
        const val EXTRA_CALENDAR = "AlarmScheduler.EXTRA_CALENDAR"
        const val EXTRA_CANCEL = "AlarmScheduler.EXTRA_CANCEL"

        fun createEditAlarmIntent(context: Context): PendingIntent =
            PendingIntent.getActivity(
                context,
                2457,
                Intent(context, EditAlarmPlaceholderActivity::class.java),
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        /**
         * Extras play no part in PendingIntent matching, so requestCode is what keeps slots and
         * entry kinds apart. To cancel an entry, the same action and request code must be rebuilt
         * here.
         */
        fun createAlarmIntent(
            context: Context,
            action: String,
            requestCode: Int,
            weekDay: Int,
            calendar: Calendar,
            isCanceling: Boolean
        ): PendingIntent {
            val intent = Intent(context, AlarmScheduler::class.java).apply {
                setAction(action)
                putExtra(EXTRA_WEEK_DAY, weekDay)
                putExtra(EXTRA_CALENDAR, calendar)
                putExtra(EXTRA_CANCEL, isCanceling)
            }

            return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        // 0 is the one-time alarm, -1 the snooze alarm
        fun isWeekDay(weekDay: Int) = weekDay != -1 && weekDay != 0

        /**
         * Picks the next firing time and then registers or cancels the slot's two entries. Weekday
         * slots advance by weeks and other slots by days. A Monday 07:00 slot checked on Monday at
         * 08:00 becomes next Monday 07:00; with scheduleNextWeek it moves a week even when it is
         * still ahead. A one-time 07:00 alarm set at 22:00 becomes tomorrow 07:00.
         */
        fun updateAlarm(context: Context, weekDay: Int, calendar: Calendar, scheduleNextWeek: Boolean, isCanceling: Boolean) {
            // Cloned because scheduleWeekly passes one Calendar for every slot.
            val nextCalendar = calendar.clone() as Calendar
            val now = Calendar.getInstance()

            if (isWeekDay(weekDay)) {
                if (scheduleNextWeek || nextCalendar.before(now)) {
                    nextCalendar.add(Calendar.WEEK_OF_YEAR, 1)
                }
            } else {
                if (nextCalendar.before(now)) {
                    nextCalendar.add(Calendar.DAY_OF_YEAR, 1)
                }
            }

            // Reminder notification one hour before the alarm
            val timeGuard = nextCalendar.clone() as Calendar
            timeGuard.add(Calendar.HOUR_OF_DAY, -1)

            // If that is already past, move it to 9 minutes before the alarm
            fun ensureFutureTime(calendar: Calendar, fromTime: Calendar) {
                if (calendar.before(fromTime)) {
                    calendar.add(Calendar.HOUR_OF_DAY, 1)  // Add 1 hour
                    calendar.add(Calendar.MINUTE, -9)      // Subtract 9 minutes
                }
            }

            // Example: the alarm is at 07:00 and it is now 06:30, so the 06:00 reminder is past
            // and becomes 06:51. At 06:55, 06:51 is still past; the one-time slot is then pulled
            // to now, while other slots keep 06:51.
            ensureFutureTime(timeGuard, now)

            if (weekDay == 0) {
                if(timeGuard.before(now)) {
                    // Show the reminder right away
                    timeGuard.timeInMillis = Calendar.getInstance().timeInMillis
                }
            }

            // Slot 3 uses 0x1003 and 0x2003, and snooze (-1) uses 0x0FFF and 0x1FFF, so the codes
            // of slots -1 to 7 never collide.
            val fallbackPendingIntent = createAlarmIntent(context, ACTION_ALARM_START, weekDay + 0x1000, weekDay, nextCalendar, isCanceling)
            val notificationPendingIntent = createAlarmIntent(context, ACTION_ALARM_NOTIF_SHOW, weekDay + 0x2000, weekDay, nextCalendar, isCanceling)

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            if (isCanceling) {
                alarmManager.cancel(fallbackPendingIntent)
                alarmManager.cancel(notificationPendingIntent)
                cancelNotification(context)
            } else {
                // Tapping the system's alarm-clock indicator for either entry opens
                // EditAlarmPlaceholderActivity.
                AlarmManagerCompat.setAlarmClock(alarmManager, nextCalendar.timeInMillis, createEditAlarmIntent(context), fallbackPendingIntent)
                AlarmManagerCompat.setAlarmClock(alarmManager, timeGuard.timeInMillis, createEditAlarmIntent(context), notificationPendingIntent)
            }
        }

        /**
         * Takes weekday numbers as strings, from "1" for Sunday to "7" for Saturday, as in
         * Calendar. With cancelNotification false, every slot from 0 to 7 is cancelled. With it
         * true, listed days are scheduled, the others are cancelled, and the one-time slot runs
         * only for an empty set. Example: {"2","4"} keeps Monday and Wednesday.
         */
        fun scheduleWeekly(context: Context, selectedWeekDays: Set<String>, hour: Int, minute: Int, cancelNotification: Boolean) {
            val calendar = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }

            val isDefaultCancelled = !selectedWeekDays.isEmpty() || !cancelNotification
            updateAlarm(context, 0, calendar, false, isDefaultCancelled)

            for (weekDay in Calendar.SUNDAY..Calendar.SATURDAY) {
                // Setting DAY_OF_WEEK moves the calendar within its current week; updateAlarm adds
                // a week when that day is already past.
                calendar.set(Calendar.DAY_OF_WEEK, weekDay)
                val isWeekMuted = !selectedWeekDays.contains(weekDay.toString()) || !cancelNotification
                updateAlarm(context, weekDay, calendar, false, isWeekMuted)
            }
        }

        /**
         * Turns the alarm off: every slot is cancelled and the alarm preference stored as off.
         */
        fun cancelAlarm(context: Context) {
            // This cancels slots 0 to 7, so snooze (-1) is cancelled on its own next; that
            // Calendar only fills the extras.
            scheduleDefaultAlarms(context)
            cancelAlarmForDay(context, -1, Calendar.getInstance())
            PreferenceManager.getDefaultSharedPreferences(context).edit(commit = true) {
                putBoolean(context.getString(AdKeys.alarmEnabledKey), false)
            }
        }

        fun cancelAlarmForDay(context: Context, weekDay: Int, calendar: Calendar) {
            updateAlarm(context, weekDay, calendar, false, true)
        }

        /**
         * Id 1 is the reminder posted by showAlarmNotification.
         */
        fun cancelNotification(context: Context) {
            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.cancel(1)
        }

        /**
         * The Dismiss broadcast uses the slot number (-1 to 7) as its request code, which stays
         * apart from the alarm entries' codes. The title reads like "<alarmTitle>: 7:00 AM",
         * following the device's 12- or 24-hour format.
         */
        fun showAlarmNotification(context: Context, weekDay: Int, calendar: Calendar) {

            val intent = Intent(context, AlarmScheduler::class.java).apply {
                action = ACTION_ALARM_NOTIF_DISMISS
                putExtra(EXTRA_WEEK_DAY, weekDay)
                putExtra(EXTRA_CALENDAR, calendar)
            }

            val pendingIntent = PendingIntent.getBroadcast(context, weekDay, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            val contentText = String.format(ConfigurationCompat.getLocales(context.resources.configuration).get(0), "%s: %s", context.getString(AdKeys.alarmTitle), DateFormat.getTimeFormat(context).format(calendar.time)) 

            val builder = NotificationCompat.Builder(context, "DEFAULT_NOTIFICATION_CHANNEL")
                .setSmallIcon(DrawableIds.alarmIcon)
                .setContentTitle(contentText)
                .addAction(0, context.getString(AdKeys.dismissAction), pendingIntent)

            NotificationManagerCompat.from(context).notify(1, builder.build())
        }

        /**
         * Example: at 06:03:40 the snooze is set for 06:13:00. Its reminder at 05:13:00 is past,
         * so it moves to 06:04:00.
         */
        fun scheduleSnooze(context: Context) {
            val calendar = Calendar.getInstance().apply {
                add(Calendar.MINUTE, 10)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            updateAlarm(context, -1, calendar, false, false)
        }

        /**
         * With cancelNotification false this cancels slots 0 to 7; the day set and the 00:00 time
         * only fill the extras.
         */
        fun scheduleDefaultAlarms(context: Context) {
            scheduleWeekly(context, setOf("1", "2", "3", "4", "5", "6", "7"), 0, 0, false)
        }
    }

    /**
     * An existing channel is reused as it is, so settings here do not reach it.
     */
    fun createNotificationChannel(context: Context) {
        val majorId = "AlarmChannelID"
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannel = notificationManager.getNotificationChannel(majorId)

        if(notificationChannel != null) {
            Logger.debug("createChannel: Existing channel reused")
        } else {
            val channel = NotificationChannel(majorId, "Alarm Channel", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Alerts that are displayed when the alarm is active"
                enableLights(true)
                lightColor = Color.RED
                enableVibration(true)
            }
            notificationManager.createNotificationChannel(channel)
            Logger.debug("createChannel: New channel created")
        }
    }

    /**
     * In car mode the alarm is skipped and the service is not started.
     */
    fun startAlarmService(context: Context) {
        if(NotificationsChecker.isCarMode(context)) {
            Logger.debug("Car mode detected, alarm will not play.")
            return
        }

        createNotificationChannel(context)
        ContextCompat.startForegroundService(context, Intent(context, AlarmService::class.java))
    }

    /**
     * Runs after a firing or a dismissal. Weekday slots are registered again, the one-time slot
     * turns the stored alarm flag off, and snooze needs nothing more. With cancelCurrent true, an
     * occurrence that is still ahead is skipped.
     */
    fun scheduleOrDisable(context: Context, weekDay: Int, calendar: Calendar, cancelCurrent: Boolean) {
        when {
            isWeekDay(weekDay) -> updateAlarm(context, weekDay, calendar, cancelCurrent, false)
            weekDay == 0 -> {
                PreferenceManager.getDefaultSharedPreferences(context)?.edit(commit = true) {
                    putBoolean(context.getString(AdKeys.alarmEnabledKey), false)
                }
            }
        }
    }

    fun isAlarmAction(action: String?) =
        when (action) {
            ACTION_ALARM_START,
            ACTION_ALARM_NOTIF_SHOW,
            ACTION_ALARM_NOTIF_DISMISS -> true
            else -> false
        }

    override fun onReceive(context: Context?, intent: Intent?) {
        if ((context == null) || (intent == null)) {
            return
        }

        if (!isAlarmAction(intent.action)) {
            return
        }

        val weekDay = intent.getIntExtra(EXTRA_WEEK_DAY, -1)
        // Both intent builders here put this extra, and the non-null cast needs it.
        val calendar = intent.getSerializableExtra(EXTRA_CALENDAR) as Calendar
        val shouldCancel = intent.getBooleanExtra(EXTRA_CANCEL, false)

        when (intent.action) {
            // Once the firing time is past, updateAlarm moves a weekday slot to next week.
            ACTION_ALARM_START -> {
                cancelNotification(context)
                startAlarmService(context)
                scheduleOrDisable(context, weekDay, calendar, false)
            }
            ACTION_ALARM_NOTIF_SHOW -> {
                if (shouldCancel) {
                    cancelNotification(context)
                } else {
                    showAlarmNotification(context, weekDay, calendar)
                }
            }
            // Example: dismissing the Monday 07:00 reminder at 06:10 cancels both entries, then
            // registers the slot again a week later, for next Monday 07:00. A dismissed one-time
            // alarm turns the flag off instead.
            ACTION_ALARM_NOTIF_DISMISS -> {
                cancelNotification(context)
                cancelAlarmForDay(context, weekDay, calendar)
                scheduleOrDisable(context, weekDay, calendar, true)
            }
        }
    }
}
