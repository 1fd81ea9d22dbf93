/*
 * Builds the media-playback notification from a playback state and a MediaItemInfo. Construction
 * creates the notification channel if it does not exist yet. getNotification delegates to
 * buildNotification, which adds one play-or-pause action and sets the title, text, icons and a
 * stop delete intent. applyMediaStyle then attaches the session token and the compact-view indices
 * returned by addActions. The play and pause actions are built once per instance and reused on
 * every rebuild. Both dismissing and cancelling send ACTION_STOP through MediaButtonReceiver.
 */
package app.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.media.session.MediaButtonReceiver
import app.ui.styles.AdKeys
import app.ui.styles.DrawableIds
import app.ui.styles.IconIds
import androidx.media.app.NotificationCompat.MediaStyle
import metadata.PlaybackMapper
import media.MediaItemInfo
import logging.Logger

/**
 * Builds and updates media notifications.
 */
class MediaNotificationBuilder(val service: Service,
                               val sessionToken: MediaSessionCompat.Token) {

    companion object {
        @JvmField
        val channelId = MediaNotificationBuilder::class.java.`package`!!.toString() + ".channel"
        @JvmField
        val smallIcon = IconIds.IC_TV
        /**
         * Request code for the content PendingIntent; with FLAG_CANCEL_CURRENT each new content
         * intent cancels the previous one with this code.
         */
        const val requestCode = 501
    }

    val notificationManager: NotificationManager =
            service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * The pending intent delivers an ACTION_PLAY media-button event back to the service through
     * MediaButtonReceiver; pauseAction below does the same with ACTION_PAUSE.
     */
    val playAction = NotificationCompat.Action(
            DrawableIds.IC_NOTIFICATION_PLAY,
            service.getString(AdKeys.PLAY),
            MediaButtonReceiver.buildMediaButtonPendingIntent(
                    service,
                    PlaybackStateCompat.ACTION_PLAY))

    val pauseAction = NotificationCompat.Action(
            DrawableIds.IC_NOTIFICATION_PAUSE,
            service.getString(AdKeys.PAUSE),
            MediaButtonReceiver.buildMediaButtonPendingIntent(
                    service,
                    PlaybackStateCompat.ACTION_PAUSE))

    /**
     * Kotlin runs initializers in declaration order, so this block must stay below
     * notificationManager, which createChannel reads.
     */
    init {
        createChannel()
    }

    fun getNotification(state: PlaybackStateCompat, mediaItemInfo: MediaItemInfo): Notification {
        val notificationBuilder = buildNotification(state, mediaItemInfo)
        return notificationBuilder.build()
    }

    fun buildNotification(state: PlaybackStateCompat, mediaItemInfo: MediaItemInfo): NotificationCompat.Builder {
        val notificationBuilder = NotificationCompat.Builder(service, channelId)
        // This must run before applyMediaStyle, because the compact-view indices it returns point
        // at actions already added to this builder.
        val actionList = addActions(notificationBuilder, state)
        notificationBuilder.setContentTitle(mediaItemInfo.title)
                .setContentText(mediaItemInfo.subtitle)
        // The bitmap is decoded again on every build from the same resource that is also used as
        // the small icon.
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(service.resources, smallIcon))
        notificationBuilder.setDeleteIntent(createStopIntent(service))
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        applyMediaStyle(notificationBuilder, actionList)

        return notificationBuilder
    }

    // Adds the play or pause action and returns the action indices for the compact view.
    fun addActions(notificationBuilder: NotificationCompat.Builder,
                   mediaSessionStatus: PlaybackStateCompat): IntArray {
        val actionList = ArrayList<Int>(3)

        // A playing state shows pause, and any other state shows play, so exactly one action is
        // ever added.
        when (PlaybackMapper.isPlaying(mediaSessionStatus)) {
            true -> notificationBuilder.addAction(pauseAction)
            else -> notificationBuilder.addAction(playAction)
        }
        // actionList.size is still 0 here, so the list becomes [0], the index of the single action
        // just added.
        actionList.add(actionList.size)

        return actionList.toIntArray()
    }

    // Creates Notification Channel. This is required in Android O+ to display notifications.
    fun createChannel() {
        // A channel is created only when none exists under channelId, so rebuilding this class
        // reuses the existing channel instead of replacing it.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            val notificationChannel: NotificationChannel

            val channelName = "MediaSession"
            val channelDescription = "MediaSession and MediaPlayer"

            // The user-visible importance level of the channel.
            val importance = NotificationManager.IMPORTANCE_LOW
            notificationChannel = NotificationChannel(channelId, channelName, importance)

            notificationChannel.description = channelDescription
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            // In a vibration pattern the first value is the delay before the motor turns on, and
            // the following values alternate between on and off durations in milliseconds.
            notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            notificationManager.createNotificationChannel(notificationChannel)
            Logger.log("createChannel: New channel created")
        } else {
            Logger.log("createChannel: Existing channel reused")
        }
    }

    fun applyMediaStyle(
            notificationBuilder: NotificationCompat.Builder,
            actionIndicesForCompactView: IntArray) {
        val notificationStyle = MediaStyle()
        notificationStyle.setMediaSession(sessionToken)
        // The spread operator passes the IntArray as the vararg list of action indices, currently
        // just [0].
        notificationStyle.setShowActionsInCompactView(*actionIndicesForCompactView)
        notificationStyle.setShowCancelButton(true)
        // The cancel button sends the same ACTION_STOP intent that is used as the delete intent.
        notificationStyle.setCancelButtonIntent(createStopIntent(service))
        notificationBuilder.setStyle(notificationStyle)
        notificationBuilder.setSmallIcon(DrawableIds.IC_NOTIFICATION_TV)

        val contentIntent = createContentIntent()
        // The intent is null when the package has no launch activity; in that case tapping the
        // notification does nothing.
        if (contentIntent != null) {
            notificationBuilder.setContentIntent(contentIntent)
        }
    }

    // Creates an intent that stops playback, used when the notification is dismissed or cancelled.
    fun createStopIntent(context: Context): PendingIntent {
        return MediaButtonReceiver.buildMediaButtonPendingIntent(
                context,
                PlaybackStateCompat.ACTION_STOP)
    }

    // Launch the main activity when the notification is pressed.
    fun createContentIntent(): PendingIntent? {
        val packageManager = service.packageManager
        val openUI = packageManager.getLaunchIntentForPackage(service.packageName) ?: return null
        // This assignment replaces any flags already on the launch intent, so an activity already
        // at the top receives the intent instead of a new instance being started.
        openUI.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
                service, requestCode,
                openUI, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        return pendingIntent
    }
}
