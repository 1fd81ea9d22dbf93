/*
 * Starts the alarm service under Robolectric in two ways. One test reads its foreground
 * notification. The other fires the alarm receiver and waits for the media session to carry the
 * station chosen in the settings, reusing MediaService2Test's loopback servers through a helper
 * instance whose tearDown runs after every test.
 */
package com.garlano.ituner.media.service2

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import androidx.media.MediaBrowserServiceCompat
import com.garlano.ituner.application.activities.AlarmActivity
import android.os.Looper
import androidx.preference.PreferenceManager
import com.garlano.ituner.utils.AlarmScheduler
import com.tordato.countryradios.R
import com.tordato.countryradios.common.miniplayer.MiniPlayerFragmentTest
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A fired alarm's service goes foreground at once with the full-screen alarm notification that
 * opens the alarm screen, and has the media service play the alarm radio chosen in the settings.
 */
@RunWith(RobolectricTestRunner::class)
class AlarmServiceTest {

    @Test
    fun alarmServicePostsTheFullScreenAlarmNotification() {
        // The alarm service connects to the media service as its browser; bind it to the real one.
        val app = RuntimeEnvironment.getApplication()
        // The created media service's browser binder is registered for any bind to its component,
        // so the alarm service's connection reaches it.
        val media = Robolectric.buildService(MediaService2::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
            media.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))

        val service = Robolectric.buildService(AlarmService::class.java).create().get()

        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(35, shadowOf(service).lastForegroundNotificationId)
        assertEquals(Notification.CATEGORY_ALARM, notification.category)
        assertEquals(AlarmActivity::class.java.name,
            shadowOf(notification.fullScreenIntent).savedIntent.component!!.className)
    }

    /**
     * JUnit makes a new test-class instance for each test, so each test gets a fresh helper and
     * its own audio socket.
     */
    private val streams = MediaService2Test()

    @After
    fun tearDown() = streams.tearDown()

    @Test
    fun firedAlarmHasTheMediaServicePlayTheAlarmRadioOfTheSettings() {
        val app = RuntimeEnvironment.getApplication()
        streams.serveStation()
        // 101 is the station that serveStation serves. commit writes it before the receiver runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_alarm_radio), "101").commit()
        val media = streams.bindService()

        // A fired alarm as the receiver gets it: the start action, week day 0 and the current
        // time.
        val fired = Intent(app, AlarmScheduler::class.java).setAction(AlarmScheduler.ACTION_ALARM_START)
            .putExtra(AlarmScheduler.EXTRA_WEEK_DAY, 0).putExtra(AlarmScheduler.EXTRA_CALENDAR, Calendar.getInstance())
        AlarmScheduler().onReceive(app, fired)
        // The intent the receiver started is taken from the shadow and used to build the alarm
        // service, because Robolectric does not create started services by itself.
        Robolectric.buildService(AlarmService::class.java, shadowOf(app).nextStartedService).create()

        // The service takes up the alarm radio (its station reaching PLAYING is MediaService2Test's).
        val deadline = System.currentTimeMillis() + 10_000
        // Runs 50 ms of main-looper time and sleeps 10 ms per pass, for up to 10 s, until the
        // session has metadata.
        while (System.currentTimeMillis() < deadline && MiniPlayerFragmentTest().sessionMetadata(media) == null) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
        // The safe-call chain turns missing metadata into a null, which fails the comparison.
        assertEquals("Jazz Porto", MiniPlayerFragmentTest().sessionMetadata(media)?.description?.title?.toString())
    }
}
