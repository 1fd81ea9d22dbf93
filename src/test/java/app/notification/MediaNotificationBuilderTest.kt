/*
 * Checks the playback notification's buttons against a running MediaService2. MediaService2Test
 * serves an episode and can wait for a playback state. Robolectric creates the service, a
 * MediaControllerCompat watches its session, and playback starts from a media id. Robolectric has
 * no system session service, so routeMediaButtonsLikeTheSystem swaps the framework controller's
 * binder to route media buttons to the session callback. press sends a notification PendingIntent,
 * collects the resulting ACTION_MEDIA_BUTTON service starts and hands them to onStartCommand;
 * shown reads the posted notification by its id.
 */
package app.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Bundle
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import app.ui.styles.AdKeys
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.MediaService2Test
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaNotificationBuilderTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun notificationButtonsPauseAndStopThePlayingSession() {
        // The stream helper must be torn down in the finally block, even when an assertion fails.
        val streams = MediaService2Test()
        try {
            streams.serveEpisode()
            val service = Robolectric.buildService(MediaService2::class.java).create().get()
            val state = MediaControllerCompat(app, service.sessionToken!!)
            // Calls the session callback directly with empty extras; idleUntil then waits until
            // the controller sees STATE_PLAYING.
            service.MediaSessionCallback().onPlayFromMediaId("PodcastEpisode:9001/Podcast:501", Bundle())
            streams.idleUntil(state, PlaybackStateCompat.STATE_PLAYING)
            // Must run after the service has created its session and before any button is pressed.
            routeMediaButtonsLikeTheSystem(service)

            // single() also checks that the notification carries exactly one action, and that this
            // action toggles between pause and play.
            assertEquals(app.getString(AdKeys.PAUSE), shown().actions.single().title)
            press(service, shown().actions.single().actionIntent)
            streams.idleUntil(state, PlaybackStateCompat.STATE_PAUSED)
            assertEquals(app.getString(AdKeys.PLAY), shown().actions.single().title)
            // Dismissing the notification (its delete intent, also its cancel button) stops.
            press(service, shown().deleteIntent)
            streams.idleUntil(state, PlaybackStateCompat.STATE_STOPPED)
        } finally {
            streams.tearDown()
        }
    }

    private fun shown(): Notification =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(MediaNotificationHelper.NOTIFICATION_ID)!!

    /** The button's broadcast reaches MediaButtonReceiver, which starts the service with it. */
    private fun press(service: MediaService2, button: PendingIntent) {
        // Idling delivers the broadcast. The sequence then drains started services until
        // nextStartedService returns null, feeds only media button intents to onStartCommand with
        // start id 1, and drops the rest.
        button.send()
        shadowOf(Looper.getMainLooper()).idle()
        generateSequence { shadowOf(app).nextStartedService }
            .filter { it.action == Intent.ACTION_MEDIA_BUTTON }
            .forEach { service.onStartCommand(it, 0, 1) }
    }

    /**
     * Robolectric has no media session service: the session's controller gets the part of it that
     * hands a controller's media button to the session, as the system's session record does.
     */
    private fun routeMediaButtonsLikeTheSystem(service: MediaService2) {
        // Reads two private fields by reflection: the service's MediaSessionCompat, then the
        // callback stub of the framework MediaSession it wraps.
        val compat = MediaService2::class.java.getDeclaredField("mediaSession").apply { isAccessible = true }.get(service) as MediaSessionCompat
        val callback = MediaSession::class.java.getDeclaredField("mCbStub").apply { isAccessible = true }.get(compat.mediaSession)
        // The stub's method takes a package name, a pid, a uid and the media button intent.
        val deliver = callback.javaClass.getMethod("onMediaButtonFromController", String::class.java, Int::class.java, Int::class.java, Intent::class.java)
        val binderType = Class.forName("android.media.session.ISessionController")
        // The proxy acts only on sendMediaButton. It forwards the package name from args[0] with
        // pid and uid 0, wrapping the KeyEvent from args[1] in a media button intent. Methods
        // returning a primitive boolean get true, because a null there could not be unboxed; all
        // others get null.
        val binder = Proxy.newProxyInstance(binderType.classLoader, arrayOf(binderType)) { _, method, args ->
            if (method.name == "sendMediaButton") {
                deliver.invoke(callback, args[0], 0, 0, Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, args[1] as KeyEvent))
            }
            if (method.returnType == java.lang.Boolean.TYPE) true else null
        }
        // Replaces the binder of the platform MediaController under the compat controller, so the
        // controller's buttons take the proxy's route.
        MediaController::class.java.getDeclaredField("mSessionBinder").apply { isAccessible = true }.set(compat.controller.mediaController, binder)
    }
}
