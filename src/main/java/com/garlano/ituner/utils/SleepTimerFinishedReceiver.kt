/*
 * Stops playback when the sleep timer's alarm fires. It resets the stored timer value to 0,
 * removes the timer notification (id 3, posted by SleepTimerManager) and sends a stop media-button
 * event.
 */
package com.garlano.ituner.utils

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.session.MediaButtonReceiver
import app.ui.styles.AdKeys
import helpers.NotificationHelper

class SleepTimerFinishedReceiver : BroadcastReceiver() {

    companion object StopTimerIntentFactory {
        fun createStopTimerIntent(context: Context) =
            Intent(context, SleepTimerFinishedReceiver::class.java).apply {
                // onReceive checks this same action string, so the two must stay equal.
                action = "com.tordato.action.ACTION_STOP_TIMER"
            }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }

        if (intent.action == "com.tordato.action.ACTION_STOP_TIMER") {
            NotificationHelper.putLong(context, AdKeys.sleepTimerKey, 0L)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(3)
            // Playback stops through the media session's button handling.
            MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP).send()
        }
    }
}
