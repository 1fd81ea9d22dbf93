/*
 * Drives a full playback round trip under Robolectric: a real MediaService2 is bound into the
 * application, made to play an episode, and a PlayerActivity is built from the intent the mini
 * player starts. The sliding player fragment's browser connection is reached by reflection so the
 * test can push the session's metadata into its framework controller. It then swaps that
 * controller's session binder for a proxy that forwards play, pause and rate to the service's
 * callback. The order matters: bind the service before anything connects, play before reading
 * metadata, and replace the binder before clicking buttons.
 */
package com.tordato.countryradios.screens.player

import android.content.ComponentName
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaController
import android.os.Bundle
import android.os.Looper
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import app.media.MediaResolver
import app.media3.MediaId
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
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The player opened from the mini player shows what the service plays (title, subtitle, song,
 * artwork, progress, volume, cast button); its favourite marks the item a favourite, its share
 * starts a share and its play/pause pauses it.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    /**
     * Shared MediaService2Test helper: its serveEpisode is called before playback and its tearDown
     * after every test.
     */
    private val streams = MediaService2Test()

    @After
    fun tearDown() = streams.tearDown()

    @Test
    fun playerOpenedFromTheMiniPlayerShowsTheItemAndItsButtonsAct() {
        streams.serveEpisode()
        val app = RuntimeEnvironment.getApplication()
        // The service is created directly and its binder registered for its component name, so
        // every bindService call to MediaService2, the mini player's and the player's alike,
        // reaches this same instance.
        val service = Robolectric.buildService(MediaService2::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
            service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        // Playback starts through the session callback itself, with an empty extras bundle; the
        // same media id is parsed below for the favourite check.
        service.MediaSessionCallback().onPlayFromMediaId("PodcastEpisode:9001/Podcast:501", Bundle())
        val session = MediaControllerCompat(app, service.sessionToken!!)
        // Playback starts asynchronously, so the looper is pumped until the session reports
        // STATE_PLAYING; the player's later state and the pause toggle depend on it.
        idleUntil { session.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val mini = MiniPlayerFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, mini).commitNow()
        // openPlayer only starts an activity; Robolectric records the intent instead of launching
        // it, so it is read back from the host's shadow and built into a real PlayerActivity.
        mini.openPlayer()
        val player = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val panel = player.supportFragmentManager.findFragmentById(R.id.slidingPlayerFragment)!!
        // connection is private to SlidingPlayerFragment and read by reflection, so renaming that
        // field breaks this test at runtime, not at compile time.
        val connection = SlidingPlayerFragment::class.java.getDeclaredField("connection")
            .apply { isAccessible = true }.get(panel) as MediaBrowserConnection
        // The browser connects asynchronously; its controller exists only once the connection to
        // the bound service completes.
        idleUntil { connection.mediaController != null }
        // As in MiniPlayerFragmentTest, the framework controller is handed the session's metadata.
        val controller = connection.mediaController!!.mediaController as MediaController
        shadowOf(controller).executeOnMetadataChanged(MiniPlayerFragmentTest().sessionMetadata(service)!!.mediaMetadata as MediaMetadata)
        val title = player.findViewById<TextView>(R.id.tv_sp_detail_title)!!
        // Metadata reaches the views through the main looper, so the title is polled rather than
        // read at once.
        idleUntil { title.text.isNotEmpty() }
        assertEquals("One", title.text.toString())
        assertTrue(player.findViewById<TextView>(R.id.tv_sp_detail_subtitle)!!.text.isNotEmpty())
        assertEquals("One", player.findViewById<TextView>(R.id.tv_sp_detail_song_title)!!.text.toString())
        assertNotNull(player.findViewById<ImageView>(R.id.iv_sp_artwork)!!.drawable)
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.sp_rl_progress_container)!!.visibility)
        // A positive max only shows that the volume bar was given a range.
        assertTrue(player.findViewById<SeekBar>(R.id.sb_volume)!!.max > 0)
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.ib_sp_chromecast)!!.visibility)

        // Robolectric's framework controllers don't reach the session: the controller's play/pause
        // and rating are handed to the service's callback, as the framework would.
        val callback = service.MediaSessionCallback()
        // ISessionController is a hidden framework interface, so it is loaded by name and
        // implemented with a dynamic proxy; every method it does not handle returns null.
        val binderType = Class.forName("android.media.session.ISessionController")
        // rate's second argument is the framework Rating, converted with RatingCompat.fromRating
        // before it reaches onSetRating.
        val binder = Proxy.newProxyInstance(binderType.classLoader, arrayOf(binderType)) { _, method, args ->
            when (method.name) {
                "pause" -> callback.onPause(); "play" -> callback.onPlay()
                "rate" -> callback.onSetRating(RatingCompat.fromRating(args[1]))
            }; null
        }
        // The controller's private mSessionBinder is overwritten so the transport calls behind the
        // player's buttons reach the proxy; this must happen before any click below.
        MediaController::class.java.getDeclaredField("mSessionBinder").apply { isAccessible = true }.set(controller, binder)
        val episode = MediaId.parse("PodcastEpisode:9001/Podcast:501")!!
        player.findViewById<View>(R.id.ib_sp_station_favs)!!.performClick()
        // The click's effect is checked through MediaResolver and polled, since the write may land
        // only after later looper tasks.
        idleUntil { MediaResolver().isFavorite(episode) }
        assertTrue(MediaResolver().isFavorite(episode))

        player.findViewById<View>(R.id.ib_sp_station_share)!!.performClick()
        // Robolectric records the share intent instead of showing anything; it is the next started
        // activity.
        val share = shadowOf(player).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("One"))

        player.findViewById<View>(R.id.ib_sp_detail_play)!!.performClick()
        // The session is playing, so the play button's click goes out as pause through the proxy
        // and the state becomes STATE_PAUSED.
        idleUntil { session.playbackState?.state == PlaybackStateCompat.STATE_PAUSED }
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session.playbackState?.state)
    }

    /**
     * Alternates advancing the main looper 50 ms with a 10 ms real sleep so background threads can
     * post results, stopping once done holds or after ten seconds of wall time; it never throws,
     * so a timeout surfaces in the assertion that follows.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }
}
