/*
 * Shows an alarm screen over the lock screen that mirrors what MediaService2 is playing and lets
 * the user stop, dismiss or reopen the app. A MediaBrowserConnection is created in onCreate,
 * connected in onStart and disconnected in onStop. A weakly held callback refreshes title,
 * subtitle and artwork whenever the connection, playback state or metadata changes, and on connect
 * it also stops AlarmService. Stop halts playback and closes the task, dismiss also cancels the
 * scheduled alarm, and relaunch finishes this screen and starts the app's launch activity.
 */
package com.garlano.ituner.application.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.WindowManager
import com.garlano.ituner.media.service2.AlarmService
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.utils.AlarmScheduler
import com.squareup.picasso.Picasso
import androidx.appcompat.app.AppCompatActivity
import itunerbinding.ActivityAlarmBinding
import app.ui.styles.DrawableIds
import itunerresources.StringIds
import java.lang.ref.WeakReference
import logging.Logger
import mediabrowser.MediaBrowserConnection
import metadata.MediaMetadataMapper
import com.garlano.ituner.utils.picasso.transformations.BlurTransformation

class AlarmActivity : AppCompatActivity() {

    /**
     * Holding the activity weakly keeps the connection, which owns this callback, from keeping a
     * finished activity alive; once the activity is collected, each callback does nothing.
     */
    private class MediaCallback(private val owner: WeakReference<AlarmActivity>)
        : MediaBrowserConnection.ConnectionCallback,
            MediaBrowserConnection.ControllerCallback {

        override fun onConnected(controller: MediaControllerCompat) {
            owner.get()?.let { activity ->
                Logger.debug("onConnected()")
                // Once connected, AlarmService is stopped and the screen is filled from the new
                // controller.
                val intent = Intent(activity, AlarmService::class.java)
                activity.stopService(intent)
                activity.refreshMediaInfo()
            }
        }

        override fun onDisconnected() {
            owner.get()?.let {
                Logger.debug("onDisconnected()")
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            owner.get()?.let { activity ->
                activity.refreshMediaInfo()
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            owner.get()?.let { activity ->
                activity.refreshMediaInfo()
            }
        }
    }

    private lateinit var binding: ActivityAlarmBinding
    /**
     * mediaController is null while not connected, which refreshMediaInfo treats as "show
     * defaults".
     */
    private lateinit var mediaBrowserConnection: MediaBrowserConnection

    override fun onCreate(savedInstanceState: Bundle?) {
        // Touch the decor view before super.onCreate; any failure is ignored
        runCatching { window.decorView }

        super.onCreate(savedInstanceState)

        binding = ActivityAlarmBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // These flags let the window show over the keyguard, turn the screen on and keep it on
        // while the alarm is visible.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

        bindClickListeners()

        mediaBrowserConnection = MediaBrowserConnection(this, MediaService2::class.java)

        // One object is registered for both callback kinds, so connection and controller events
        // reach the same weak reference.
        MediaCallback(WeakReference(this)).apply {
            mediaBrowserConnection.addConnectionCallback(this)
            mediaBrowserConnection.addControllerCallback(this)
        }
    }

    private fun bindClickListeners() {
        binding.stopButton.setOnClickListener(::onStopClick)
        binding.dismissButton.setOnClickListener(::onDismissClick)
        binding.relaunchButton.setOnClickListener(::onRelaunchClick)
    }

    override fun onStart() {
        super.onStart()
        // Refreshing before connect shows the default title and placeholder art until the
        // connection delivers metadata.
        refreshMediaInfo()
        mediaBrowserConnection.connect()
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()
    }

    private fun finishTask() {
        // finishAndRemoveTask closes the whole task and also drops it from the recent apps list.
        finishAndRemoveTask()
    }

    private fun resetMediaInfo() {
        // Default title is a format string filled with the app name; the subtitle is cleared.
        binding.title.text = getString(StringIds.DEFAULT_TITLE, getString(StringIds.APP_NAME))
        binding.subtitle.text = ""
        binding.albumArt.setImageResource(DrawableIds.PLACEHOLDER)
    }

    private fun updateMediaInfo(title: CharSequence?, subtitle: CharSequence?, artUrl: String?) {
        if (!artUrl.isNullOrEmpty()) {
            Picasso.get()
                    .load(artUrl)
                    .into(binding.albumArt)
            // The same image is loaded a second time, blurred, into the background; the blur is
            // sized from the background view's width and height at the moment of the call.
            Picasso.get()
                    .load(artUrl)
                    .transform(BlurTransformation(binding.background.width, binding.background.height, 10))
                    .into(binding.background)
        } else {
            binding.albumArt.setImageResource(DrawableIds.PLACEHOLDER)
        }

        binding.title.text = title ?: ""
        binding.subtitle.text = subtitle ?: ""
    }

    private fun refreshMediaInfo() {
        // Null controller or unmappable metadata both fall back to resetMediaInfo.
        val controller = mediaBrowserConnection.mediaController
        if (controller == null) {
            resetMediaInfo()
        } else {
            val metadataCompat = controller.metadata
            val media = MediaMetadataMapper.toPlayableMetadata(metadataCompat)
            if (media == null) {
                resetMediaInfo()
            } else {
                val description = media.description
                // Artwork order: a non-empty description image URL first, else a non-empty
                // iconUri, else null. For example, an empty imageUrl with iconUri "x" gives "x",
                // and null leads to the placeholder.
                val artUrl = if (description?.imageUrl?.isNotEmpty() == true) {
                    description.imageUrl
                } else if (media.iconUri.isNotEmpty()) {
                    media.iconUri
                } else {
                    null
                }

                // An empty or missing subtitle falls back to the artist; a null result is shown as
                // an empty text.
                val subtitle = if (description?.subtitle?.isNotEmpty() == true)
                    description.subtitle
                else
                    description?.artist

                updateMediaInfo(
                        title = media.title,
                        subtitle = subtitle,
                        artUrl = artUrl)
            }
        }
    }

    private fun onStopClick(view: View) {
        // Playback stops only if a controller exists; the task closes either way.
        mediaBrowserConnection.mediaController?.transportControls?.stop()
        finishTask()
    }

    private fun onDismissClick(view: View) {
        mediaBrowserConnection.mediaController?.transportControls?.stop()
        // Dismiss also cancels the scheduled alarm, which Stop leaves in place.
        AlarmScheduler.cancelAlarm(this)
        finishTask()
    }

    private fun onRelaunchClick(view: View) {
        // This screen finishes first; if the package has no launch activity, only the screen
        // closes. Errors are logged and not rethrown.
        finish()
        try {
            val intent = packageManager.getLaunchIntentForPackage(packageName)
            if (intent != null)
                applicationContext.startActivity(intent)
        } catch (th: Throwable) {
            Logger.error(th, "Unexpected error while relaunching app")
        }
    }
}
