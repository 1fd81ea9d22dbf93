/*
 * Starts and cancels the sleep timer. An exact elapsed-realtime alarm fires the stop broadcast
 * handled by SleepTimerFinishedReceiver, and an ongoing notification with id 3 shows the stop
 * time. Both methods rebuild the same PendingIntent through createStopPendingIntent, which is how
 * cancel finds the pending alarm.
 */
package com.garlano.ituner.utils

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.edit
import app.ui.styles.AdKeys
import java.text.DateFormat
import java.util.Date
import logging.Logger

object SleepTimerManager {

    fun startSleepTimer(context: Context, sharedPreferences: SharedPreferences, timeout: Long) {
        val pendingIntent = createStopPendingIntent(context)

        // The duration comes from the minutes preference, which defaults to 15, giving 15 * 60000
        // = 900000 ms. ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device, so
        // wall-clock changes do not move it.
        val minutes = sharedPreferences.getInt(context.getString(AdKeys.sleepTimerMinutesKey), 15)
        val durationMs = minutes * 60000
        val alarmTime = SystemClock.elapsedRealtime() + durationMs

        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        AlarmManagerCompat.setExact(am, AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, pendingIntent)


        // The stop time shown is formatted from the timeout argument, read as epoch milliseconds,
        // not from alarmTime.
        val df: DateFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
        val stopTime = df.format(Date(timeout))

        val builder = NotificationCompat.Builder(context, "DEFAULT_NOTIFICATION_CHANNEL")
            .setContentTitle(context.getString(AdKeys.sleepTimerTitle))
            .setContentText("Stopping at $stopTime")
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setOngoing(true)
        val notification = builder.build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(3, notification)
        Logger.info("Sleep timer will stop at: $stopTime")
    }

    fun cancelSleepTimer(context: Context, sharedPreferences: SharedPreferences) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pendingIntent = createStopPendingIntent(context)


        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancels the alarm, the PendingIntent itself and the notification, then stores 0 under
        // the timer key.
        am.cancel(pendingIntent)
        pendingIntent.cancel()
        manager.cancel(3)

        Logger.info("Cancel sleep timer")

        sharedPreferences.edit {
            putLong(context.getString(AdKeys.sleepTimerKey), 0)
        }
    }

    /**
     * Uses a fixed request code and action, and FLAG_CANCEL_CURRENT replaces any earlier instance.
     */
    fun createStopPendingIntent(context: Context): PendingIntent {
        val stopIntent = SleepTimerFinishedReceiver.createStopTimerIntent(context)
        return PendingIntent.getBroadcast(
            context,
            0x7345,
            stopIntent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
