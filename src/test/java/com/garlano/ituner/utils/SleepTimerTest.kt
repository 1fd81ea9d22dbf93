/*
 * Exercises the sleep timer. SleepTimerManager arms an elapsed-realtime alarm and posts a
 * notification, and cancelling undoes both and zeroes the stored end time.
 * SleepTimerFinishedReceiver clears the timer and broadcasts a media-button STOP. The last test
 * follows that STOP into MediaService2, replacing the session controller's binder by reflection so
 * the key reaches the service's callback. Tests that broadcast media buttons first register
 * MediaButtonReceiver with an ACTION_MEDIA_BUTTON filter in the shadow package manager.
 */
package com.garlano.ituner.utils

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.session.MediaController
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import androidx.media.session.MediaButtonReceiver
import androidx.preference.PreferenceManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.MediaService2Test
import com.tordato.countryradios.R
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SleepTimerTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Test
    fun startArmsTheStoredDurationAndCancelClearsIt() {
        // Seeds a duration and a stale end time of 1234, so cancelling is seen to overwrite it.
        prefs.edit().putInt(app.getString(R.string.pref_sleep_timer_duration), 20)
            .putLong(app.getString(R.string.sleep_timer_end), 1234L).apply()

        SleepTimerManager.startSleepTimer(app, prefs, System.currentTimeMillis() + 20 * 60_000L)

        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type)
        // The alarm uses the elapsed clock, so a wall-clock end of now plus 20 minutes becomes
        // elapsedRealtime plus 1,200,000 ms. This holds exactly only because Robolectric's clocks
        // do not advance between the two reads.
        assertEquals(SystemClock.elapsedRealtime() + 20 * 60_000L, alarm.triggerAtTime)
        assertEquals(1, notifications.allNotifications.size)

        SleepTimerManager.cancelSleepTimer(app, prefs)

        assertNull(alarms.peekNextScheduledAlarm())
        assertEquals(0, notifications.allNotifications.size)
        // Zero after cancelling, against the -1 default, shows the key was rewritten rather than
        // removed.
        assertEquals(0L, prefs.getLong(app.getString(R.string.sleep_timer_end), -1L))
    }

    @Test
    fun finishingClearsTheTimerAndSendsStopToThePlayer() {
        val mediaButton = ComponentName(app, MediaButtonReceiver::class.java)
        // Without a receiver matching ACTION_MEDIA_BUTTON, MediaButtonReceiver finds no component
        // to address the STOP key to.
        shadowOf(app.packageManager).addReceiverIfNotPresent(mediaButton)
        shadowOf(app.packageManager).addIntentFilterForReceiver(mediaButton, IntentFilter(Intent.ACTION_MEDIA_BUTTON))
        prefs.edit().putLong(app.getString(R.string.sleep_timer_end), 1234L).apply()

        SleepTimerFinishedReceiver().onReceive(app, SleepTimerFinishedReceiver.createStopTimerIntent(app))

        assertEquals(0L, prefs.getLong(app.getString(R.string.sleep_timer_end), -1L))
        // The finished receiver's STOP is the most recent broadcast, and its KeyEvent extra must
        // carry KEYCODE_MEDIA_STOP.
        val sent = shadowOf(app).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.action)
        val key = sent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)!!
        assertTrue(key.keyCode == KeyEvent.KEYCODE_MEDIA_STOP)
    }

    @Test
    fun finishingRemovesTheStoppingAtNotification() {
        val mediaButton = ComponentName(app, MediaButtonReceiver::class.java)
        shadowOf(app.packageManager).addReceiverIfNotPresent(mediaButton)
        shadowOf(app.packageManager).addIntentFilterForReceiver(mediaButton, IntentFilter(Intent.ACTION_MEDIA_BUTTON))
        SleepTimerManager.startSleepTimer(app, prefs, System.currentTimeMillis() + 15 * 60_000L)
        assertEquals(1, notifications.allNotifications.size)

        SleepTimerFinishedReceiver().onReceive(app, SleepTimerFinishedReceiver.createStopTimerIntent(app))

        assertEquals(0, notifications.allNotifications.size)
    }

    @Test
    fun firedTimerStopsWhatMediaService2Plays() {
        // Reuses MediaService2Test's stream setup to get real playback; tearDown in finally
        // releases it even when an assertion fails.
        val streams = MediaService2Test()
        try {
            streams.serveEpisode()
            val service = Robolectric.buildService(MediaService2::class.java).create().get()
            val state = MediaControllerCompat(app, service.sessionToken!!)
            service.MediaSessionCallback().onPlayFromMediaId("PodcastEpisode:9001/Podcast:501", Bundle())
            // Playback must really be PLAYING before the timer fires, or reaching STOPPED later
            // would prove nothing.
            streams.idleUntil(state, PlaybackStateCompat.STATE_PLAYING)
            val mediaButton = ComponentName(app, MediaButtonReceiver::class.java)
            val serviceName = ComponentName(app, MediaService2::class.java)
            shadowOf(app.packageManager).addReceiverIfNotPresent(mediaButton)
            shadowOf(app.packageManager).addIntentFilterForReceiver(mediaButton, IntentFilter(Intent.ACTION_MEDIA_BUTTON))
            // The service is also registered for ACTION_MEDIA_BUTTON, so MediaButtonReceiver has a
            // service to forward the key to.
            shadowOf(app.packageManager).addServiceIfNotPresent(serviceName)
            shadowOf(app.packageManager).addIntentFilterForService(serviceName, IntentFilter(Intent.ACTION_MEDIA_BUTTON))
            // Robolectric's framework session drops the media buttons its controller sends; a STOP
            // is handed to the service's callback as the framework would.
            val session = MediaService2::class.java.getDeclaredField("mediaSession").apply { isAccessible = true }.get(service) as MediaSessionCompat
            val binderType = Class.forName("android.media.session.ISessionController")
            // The proxy takes the place of the controller's binder. A STOP sendMediaButton becomes
            // onStop on the service's callback, and every other call is simply answered.
            val binder = Proxy.newProxyInstance(binderType.classLoader, arrayOf(binderType)) { _, method, args ->
                if (method.name == "sendMediaButton" && (args.last() as KeyEvent).keyCode == KeyEvent.KEYCODE_MEDIA_STOP) service.MediaSessionCallback().onStop()
                // Boolean methods get true because a proxy returning null for a primitive return
                // type throws NullPointerException; all other calls get null.
                if (method.returnType == java.lang.Boolean.TYPE) true else null
            }
            MediaController::class.java.getDeclaredField("mSessionBinder").apply { isAccessible = true }.set(session.controller.mediaController, binder)

            SleepTimerFinishedReceiver().onReceive(app, SleepTimerFinishedReceiver.createStopTimerIntent(app))
            // Hands the last broadcast, the STOP key, straight to MediaButtonReceiver, which turns
            // it into a start of the service registered above.
            MediaButtonReceiver().onReceive(app, shadowOf(app).broadcastIntents.last())
            // Started services are only recorded, so the recorded start intent is passed to
            // onStartCommand by hand to let the service dispatch the key.
            service.onStartCommand(shadowOf(app).allStartedServices.last(), 0, 1)

            streams.idleUntil(state, PlaybackStateCompat.STATE_STOPPED)
        } finally {
            streams.tearDown()
        }
    }
}
