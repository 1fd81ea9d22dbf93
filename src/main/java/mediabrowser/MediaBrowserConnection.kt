/*
 * Connects a screen to a media service and turns the connection into a controller plus callbacks.
 * connect starts the browser's bind. On success, browserCallback builds a MediaControllerCompat
 * from the session token, registers sessionCallback on it, stores it and tells the connection
 * callbacks. sessionCallback fans metadata and playback changes out to the controller callbacks. A
 * destroyed session, a suspension or a failed connect all go through dropController, which
 * unregisters, clears mediaController and calls onDisconnected. disconnect tears down the same
 * state without that notice.
 */
package mediabrowser

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

/**
 * A screen's connection to the media service: connects a media browser to [serviceClazz], and
 * once connected hands out the session's [mediaController] and forwards its metadata and playback
 * state changes to the registered callbacks.
 */
class MediaBrowserConnection(private val context: Context, serviceClazz: Class<*>) {

    interface ConnectionCallback {
        fun onConnected(controller: MediaControllerCompat)
        fun onDisconnected()
    }

    interface ControllerCallback {
        fun onMetadataChanged(metadata: MediaMetadataCompat?)
        fun onPlaybackStateChanged(state: PlaybackStateCompat?)
    }

    private val connectionCallbacks = mutableListOf<ConnectionCallback>()
    private val controllerCallbacks = mutableListOf<ControllerCallback>()
    /**
     * True between connect and the browser's answer, so a second connect in that window does not
     * call mediaBrowser.connect again.
     */
    private var connecting = false

    /** The session's controller while connected, else null. */
    var mediaController: MediaControllerCompat? = null
        private set

    private val sessionCallback = object : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            // Each loop runs over a copy, so a callback that adds another callback while being
            // notified does not disturb the iteration.
            controllerCallbacks.toList().forEach { it.onMetadataChanged(metadata) }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            controllerCallbacks.toList().forEach { it.onPlaybackStateChanged(state) }
        }

        override fun onSessionDestroyed() {
            dropController()
        }
    }

    private val browserCallback: MediaBrowserCompat.ConnectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            connecting = false
            // The session token is available only once connected, so the controller is built here
            // and not in the constructor.
            val controller = MediaControllerCompat(context, mediaBrowser.sessionToken)
            controller.registerCallback(sessionCallback)
            mediaController = controller
            connectionCallbacks.toList().forEach { it.onConnected(controller) }
        }

        override fun onConnectionSuspended() {
            dropController()
        }

        override fun onConnectionFailed() {
            // Clearing the flag lets a later connect call try again.
            connecting = false
            dropController()
        }
    }

    /**
     * Built together with the object, so the service component is fixed for its lifetime.
     * browserCallback reads mediaBrowser only when the browser calls it back, after this field is
     * set.
     */
    private val mediaBrowser: MediaBrowserCompat = MediaBrowserCompat(context, ComponentName(context, serviceClazz), browserCallback, null)

    fun addConnectionCallback(callback: ConnectionCallback) {
        // Callbacks are never removed. One added after onConnected has fired misses that call and
        // can read mediaController instead.
        connectionCallbacks.add(callback)
    }

    fun addControllerCallback(callback: ControllerCallback) {
        controllerCallbacks.add(callback)
    }

    /** Connects unless already connected or connecting. */
    fun connect() {
        if (connecting || mediaBrowser.isConnected) return
        connecting = true
        mediaBrowser.connect()
    }

    /**
     * Unlike dropController, this does not call onDisconnected on the connection callbacks.
     */
    fun disconnect() {
        connecting = false
        mediaController?.unregisterCallback(sessionCallback)
        mediaController = null
        mediaBrowser.disconnect()
    }

    private fun dropController() {
        mediaController?.unregisterCallback(sessionCallback)
        mediaController = null
        connectionCallbacks.toList().forEach { it.onDisconnected() }
    }
}
