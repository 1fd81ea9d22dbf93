/*
 * A MediaBrowserConnection is run against a MediaBrowserServiceCompat inside the same process. The
 * service is created with Robolectric, and its binder is registered with the shadow application so
 * that binding to its component returns it. The connection's callbacks are posted to the main
 * looper, so the looper is idled after connecting and again after the state change. Disconnecting
 * clears the controller at once.
 */
package mediabrowser

import android.content.ComponentName
import android.os.Bundle
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A screen's connection to a media browser service: controller on connect, state changes forwarded. */
@RunWith(RobolectricTestRunner::class)
class MediaBrowserConnectionTest {

    /**
     * Creates an active session in onCreate and publishes its token; connected clients build their
     * controller from that token.
     */
    class SessionService : MediaBrowserServiceCompat() {
        lateinit var session: MediaSessionCompat

        override fun onCreate() {
            super.onCreate()
            session = MediaSessionCompat(this, "test").apply { isActive = true }
            sessionToken = session.sessionToken
        }

        /**
         * Grants a root to every caller, so the connection is never refused.
         */
        override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) = BrowserRoot("root", null)

        override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
            // Sends an empty list, because the test browses no children.
            result.sendResult(mutableListOf())
        }
    }

    @Test
    fun connectsAndForwardsPlaybackStateChanges() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(SessionService::class.java).create().get()
        // Binding with the browser service action yields the binder that clients of
        // MediaBrowserCompat expect.
        val binder = service.onBind(android.content.Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, SessionService::class.java), binder)

        var controller: MediaControllerCompat? = null
        var lastState: Int? = null
        val connection = MediaBrowserConnection(app, SessionService::class.java)
        connection.addConnectionCallback(object : MediaBrowserConnection.ConnectionCallback {
            override fun onConnected(c: MediaControllerCompat) { controller = c }
            override fun onDisconnected() { controller = null }
        })
        connection.addControllerCallback(object : MediaBrowserConnection.ControllerCallback {
            override fun onMetadataChanged(metadata: MediaMetadataCompat?) {}
            override fun onPlaybackStateChanged(state: PlaybackStateCompat?) { lastState = state?.state }
        })

        connection.connect()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(controller)
        assertNotNull(connection.mediaController)

        // Playing at position 0 with speed 1; the change travels from the session to the
        // connection's controller callback.
        service.session.setPlaybackState(PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 1f).build())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PlaybackStateCompat.STATE_PLAYING, lastState)

        connection.disconnect()
        // disconnect clears mediaController at once, with no looper idle needed.
        assertNull(connection.mediaController)
    }
}
