/*
 * Arms a one-shot exact alarm that later broadcasts the suggestions intent to
 * RecentContentAlarmReceiver. schedule reads the delay in seconds from the loader config and
 * cancels any existing alarm with the same request code. It then sets a new alarm on the
 * elapsed-realtime clock that wakes the device; a negative delay leaves no alarm set. Any failure
 * is recorded to Crashlytics.
 */
package com.tordato.countryradios.notifications.recentcontent

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.os.SystemClock
import androidx.core.app.AlarmManagerCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.recommendations.WidgetItemsLoader

object RecentContentAlarmScheduler {

    private fun getSuggestionsPendingIntent(context: Context): PendingIntent {
        return PendingIntent.getBroadcast(
            context,
            1143,
            RecentContentAlarmReceiver.createIntent(context),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun getCancelPendingIntent(context: Context): PendingIntent? {
        // FLAG_NO_CREATE returns null when no matching pending intent exists, so there is nothing
        // to cancel on the first run.
        return PendingIntent.getBroadcast(
            context,
            1143,
            RecentContentAlarmReceiver.createIntent(context),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )
    }

    fun schedule(application: Application) {
        runCatching {
            val delaySeconds = WidgetItemsLoader.fetchConfig().scheduleDelay
            val am = application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // cancel to schedule again
            getCancelPendingIntent(application)?.let { am.cancel(it) }
            if (delaySeconds < 0) {
                // negative value => disabled
                return
            }
            AlarmManagerCompat.setExact(
                am,
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + (delaySeconds * 1000L),
                getSuggestionsPendingIntent(application)
            )
        }.onFailure { FirebaseCrashlytics.getInstance().recordException(it) }
    }
}
