/*
 * Runs an alarm as a foreground service that cannot be bound. onCreate gets the notification
 * manager, makes sure the "AlarmChannel" channel exists, and goes to the foreground with an alarm
 * notification whose full-screen intent opens AlarmActivity. It then connects to MediaService2.
 * Once that connection is up, the callback sends the "COMMAND_PLAY_ALARM" command to the media
 * session. onDestroy disconnects the connection that connectMediaBrowser stored.
 */
package com.garlano.ituner.media.service2

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.IBinder
import android.support.v4.media.session.MediaControllerCompat
import android.text.format.DateFormat
import androidx.core.app.NotificationCompat
import com.garlano.ituner.application.activities.AlarmActivity
import androidx.core.os.ConfigurationCompat
import logging.Logger
import mediabrowser.MediaBrowserConnection
import app.ui.styles.AdKeys
import app.ui.styles.DrawableIds
import styles.ImageIds
import java.util.Calendar

class AlarmService : Service() {

    /**
     * Assigned in onCreate before createChannel reads it; any earlier access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var notificationManager : NotificationManager

    /**
     * Assigned only by connectMediaBrowser, so onDestroy relies on onCreate having reached that
     * call.
     */
    lateinit var mediaBrowserConnection : MediaBrowserConnection

    /**
     * Holds no state; it only reacts to the connection coming up.
     */
    class PlayAlarmCallback : MediaBrowserConnection.ConnectionCallback {

        override fun onConnected(controller : MediaControllerCompat) {
            // Sends a custom command with no extras and no result receiver; its effect is decided
            // by the media session.
            controller.sendCommand("COMMAND_PLAY_ALARM", null, null)
        }

        override fun onDisconnected() { }
    }

    fun buildNotification() : Notification {
        val openAlarmIntent = Intent(this, AlarmActivity::class.java)
        // NO_HISTORY keeps AlarmActivity out of the back stack once the user leaves it.
        openAlarmIntent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        // Request code 0 with FLAG_UPDATE_CURRENT makes every build reuse one PendingIntent and
        // refresh its intent.
        val openAlarmPendingIntent = PendingIntent.getActivity(
            this, 0,
            openAlarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val alarmText: String
        val locale = ConfigurationCompat.getLocales(resources.configuration).get(0)
        val calendar = Calendar.getInstance()
        // Clears seconds and milliseconds, so 7:05:42.318 becomes 7:05:00.000 before formatting.
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        // Produces "label: time", with the time in the device's 12- or 24-hour format and the
        // label's language from the first configured locale.
        alarmText = String.format(locale, "%s: %s", getString(AdKeys.alarm), DateFormat.getTimeFormat(this).format(calendar.time))

        // Uses the channel id created in createChannel; the full-screen intent set below can show
        // AlarmActivity directly instead of only a heads-up notification.
        val notification = NotificationCompat.Builder(this, "AlarmChannel")
            .setContentTitle(alarmText)
            .setSmallIcon(DrawableIds.notificationIcon)
            .setLargeIcon(BitmapFactory.decodeResource(resources, ImageIds.largeIcon))
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true)
            .setColor(Color.WHITE)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setFullScreenIntent(openAlarmPendingIntent, true)
        return notification.build()
    }

    fun createChannel() {
        // Creates the channel only when it is absent, so an existing channel and any user changes
        // to it are kept.
        if (notificationManager.getNotificationChannel("AlarmChannel") == null) {
            val mChannel = NotificationChannel("AlarmChannel", "Alarm clock", NotificationManager.IMPORTANCE_HIGH)
            mChannel.description = "Alerts that are displayed when the alarm is active"
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            mChannel.enableVibration(true)
            mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            // Notifications on this channel play no sound; lights and vibration stay on.
            mChannel.setSound(null, null)

            notificationManager.createNotificationChannel(mChannel)
            Logger.debug("createChannel: New channel created")
        } else {
            Logger.debug("createChannel: Existing channel reused")
        }
    }

    fun connectMediaBrowser() {
        mediaBrowserConnection = MediaBrowserConnection(this, MediaService2::class.java)
        val playAlarmCallback = PlayAlarmCallback()
        mediaBrowserConnection.addConnectionCallback(playAlarmCallback)
        // The callback is registered before connect so onConnected is not missed.
        mediaBrowserConnection.connect()
    }

    override fun onBind(intent : Intent?) : IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        createChannel()

        // Runs after createChannel because on Android 8 and later the channel must exist before
        // its notification is posted.
        startForeground(
            35,
            buildNotification()
        )

        connectMediaBrowser()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the media browser connection made in onCreate.
        mediaBrowserConnection.disconnect()
    }
}
