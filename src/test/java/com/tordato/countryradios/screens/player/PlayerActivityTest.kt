package com.tordato.countryradios.screens.player

import android.content.ComponentName
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaController
import android.os.Bundle
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.media.MediaBrowserServiceCompat
import java.lang.reflect.Proxy
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.MediaService2Test
import com.tordato.countryradios.R
import com.tordato.countryradios.common.miniplayer.MiniPlayerFragment
import com.tordato.countryradios.common.miniplayer.MiniPlayerFragmentTest
import mediabrowser.MediaBrowserConnection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The player opened from the mini player shows what the service plays, and its play/pause pauses it. */
@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    private val streams = MediaService2Test()

    @After
    fun tearDown() = streams.tearDown()

    @Test
    fun playerOpenedFromTheMiniPlayerShowsTheItemAndPausesIt() {
        streams.serveEpisode()
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(MediaService2::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
            service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        service.MediaSessionCallback().onPlayFromMediaId("PodcastEpisode:9001/Podcast:501", Bundle())
        val session = MediaControllerCompat(app, service.sessionToken!!)
        idleUntil { session.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val mini = MiniPlayerFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, mini).commitNow()
        mini.openPlayer()
        val player = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val panel = player.supportFragmentManager.findFragmentById(R.id.slidingPlayerFragment)!!
        val connection = SlidingPlayerFragment::class.java.getDeclaredField("connection")
            .apply { isAccessible = true }.get(panel) as MediaBrowserConnection
        idleUntil { connection.mediaController != null }
        // As in MiniPlayerFragmentTest, the framework controller is handed the session's metadata.
        val controller = connection.mediaController!!.mediaController as MediaController
        shadowOf(controller).executeOnMetadataChanged(MiniPlayerFragmentTest().sessionMetadata(service)!!.mediaMetadata as MediaMetadata)
        val title = player.findViewById<TextView>(R.id.tvSpDetailTitle)!!
        idleUntil { title.text.isNotEmpty() }
        assertEquals("One", title.text.toString())

        // Robolectric's framework controllers don't reach the session: the controller's play/pause
        // are handed to the service's callback, as the framework would.
        val callback = service.MediaSessionCallback()
        val binderType = Class.forName("android.media.session.ISessionController")
        val binder = Proxy.newProxyInstance(binderType.classLoader, arrayOf(binderType)) { _, method, _ ->
            when (method.name) { "pause" -> callback.onPause(); "play" -> callback.onPlay() }; null
        }
        MediaController::class.java.getDeclaredField("mSessionBinder").apply { isAccessible = true }.set(controller, binder)
        player.findViewById<View>(R.id.ibSpDetailPlay)!!.performClick()
        idleUntil { session.playbackState?.state == PlaybackStateCompat.STATE_PAUSED }
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session.playbackState?.state)
    }

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }
}
