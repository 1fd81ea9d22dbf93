/*
 * Plays a podcast episode through a real MediaService2 instance, then attaches a
 * MiniPlayerFragment to a bare FragmentActivity and checks the title it shows. The service's
 * binder is registered with the shadow application, so the fragment's media browser connects to
 * that same instance. The session's metadata is then pushed into the fragment's controller by
 * hand. sessionMetadata reads that metadata out of the service by reflection, and
 * RecentContentNotifierTest calls it as well.
 */
package com.tordato.countryradios.common.miniplayer

import android.content.ComponentName
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaController
import android.os.Bundle
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.fragment.app.FragmentActivity
import androidx.media.MediaBrowserServiceCompat
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.MediaService2Test
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Once the media service plays an item, the mini player, connected to it, shows the item's title. */
@RunWith(RobolectricTestRunner::class)
class MiniPlayerFragmentTest {

    /**
     * A MediaService2Test instance used as a fixture: serveEpisode is called on it before the
     * service is built, and its tearDown runs after each test.
     */
    private val streams = MediaService2Test()

    @After
    fun tearDown() = streams.tearDown()

    @Test
    fun miniPlayerShowsTheTitleOfWhatTheServicePlays() {
        streams.serveEpisode()
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(MediaService2::class.java).create().get()
        // Binding to the MediaService2 component now yields this instance's binder, so any media
        // browser in the app talks to the session the test drives.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
            service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        // The session callback is called directly with the episode's media id rather than through
        // a controller's transport controls.
        service.MediaSessionCallback().onPlayFromMediaId("PodcastEpisode:9001/Podcast:501", Bundle())
        // A new controller on the session token is built on each poll, and the wait ends once it
        // reports STATE_PLAYING.
        idleUntil { MediaControllerCompat(app, service.sessionToken!!).playbackState?.state == PlaybackStateCompat.STATE_PLAYING }

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MiniPlayerFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // A non-null controller means the fragment's media browser has connected to the bound
        // service.
        idleUntil { fragment.mediaBrowserConnection.mediaController != null }
        // Robolectric's framework controllers don't see a session's metadata; hand the service
        // session's metadata to the mini player's controller as the framework would.
        val controller = fragment.mediaBrowserConnection.mediaController!!.mediaController as MediaController
        shadowOf(controller).executeOnMetadataChanged(sessionMetadata(service)!!.mediaMetadata as MediaMetadata)
        idleUntil { fragment.binding!!.tvTitle.text.isNotEmpty() }

        assertEquals("One", fragment.binding!!.tvTitle.text.toString())
    }

    fun sessionMetadata(service: MediaService2): MediaMetadataCompat? {
        // Goes from MediaService2's private mediaSession field to MediaSessionCompat's mImpl, then
        // up the impl's class chain to the first class that declares mMetadata, because that field
        // can sit in a superclass of the concrete impl.
        val session = MediaService2::class.java.getDeclaredField("mediaSession").apply { isAccessible = true }.get(service)
        val impl = MediaSessionCompat::class.java.getDeclaredField("mImpl").apply { isAccessible = true }.get(session)
        var type: Class<*> = impl.javaClass
        while (type.declaredFields.none { it.name == "mMetadata" }) type = type.superclass
        return type.getDeclaredField("mMetadata").apply { isAccessible = true }.get(impl) as MediaMetadataCompat?
    }

    private fun idleUntil(done: () -> Boolean) {
        // Returns silently after 10 seconds, so a condition that never holds shows up as the next
        // assertion or !! failing. Each round advances the paused main looper by 50 ms and sleeps
        // 10 ms of real time so background threads can run.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }
}
