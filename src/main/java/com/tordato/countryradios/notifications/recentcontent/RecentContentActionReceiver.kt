/*
 * Handles a tap on the recent content notification by starting playback of the chosen item.
 * onReceive parses the media ID extra, cancels the notification, keeps the broadcast alive with
 * goAsync and opens a browser connection to the media service. Once connected, the private
 * callback asks the controller to play that ID, reports the item position to analytics and
 * finishes the broadcast. Intents with any other action are ignored.
 */
package com.tordato.countryradios.notifications.recentcontent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.MediaControllerCompat
import app.application.BaseApplication
import mediabrowser.MediaBrowserConnection
import com.garlano.ituner.media.service2.MediaService2
import logging.Logger
import app.media3.MediaId

class RecentContentActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return
        intent ?: return
        when (intent.action) {
            "com.tordato.recentcontent.ACTION_PLAY_ID" -> {
                val mediaId = MediaId.parse(
                    intent.getStringExtra("com.tordato.recentcontent.EXTRA_MEDIA_ID")
                )
                // An absent or unparsable ID is only logged; no goAsync result is taken, so the
                // broadcast ends normally.
                if (mediaId == null) {
                    Logger.log("Media ID is missing or invalid, cannot play recent content")
                } else {
                    // hide notification
                    RecentContentNotifier.cancelNotification(context)
                    // request play
                    val pendingResult = goAsync()
                    // Defaults to 0 when the extra is absent and is used only for analytics.
                    val itemPosition = intent.getIntExtra(
                        "com.tordato.recentcontent.EXTRA_ITEM_POSITION",
                        0
                    )

                    MediaBrowserConnection(
                        context = context.applicationContext,
                        serviceClazz = MediaService2::class.java
                    ).apply {
                        // The callback keeps the connection so it can disconnect it after playback
                        // has been requested.
                        val callback = PlaybackConnectionCallback(
                            this,
                            pendingResult,
                            mediaId,
                            itemPosition
                        )
                        addConnectionCallback(callback)
                        connect()
                    }
                }
            }
        }
    }

    private class PlaybackConnectionCallback(
        private val connection: MediaBrowserConnection,
        private val pendingResult: PendingResult,
        private val mediaId: MediaId,
        private val itemPosition: Int
    ) : MediaBrowserConnection.ConnectionCallback {
        /**
         * Guards finishIfNotDone so the connection is disconnected and the pending result finished
         * at most once.
         */
        private var handled = false
        override fun onConnected(controller: MediaControllerCompat) {
            controller.transportControls.playFromMediaId(mediaId.asString(), null)
            // runCatching keeps an analytics failure from preventing the broadcast from being
            // finished.
            runCatching { BaseApplication.getInstance().analyticsManager.onClickedSuggestionsNotificationPlayable(itemPosition) }
            finishIfNotDone()
        }

        override fun onDisconnected() {} // do nothing

        private fun finishIfNotDone() {
            if (handled) return
            handled = true
            connection.disconnect()
            pendingResult.finish()
        }
    }

    companion object
}
