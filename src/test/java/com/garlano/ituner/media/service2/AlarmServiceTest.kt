package com.garlano.ituner.media.service2

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import androidx.media.MediaBrowserServiceCompat
import com.garlano.ituner.application.activities.AlarmActivity
import android.media.session.MediaSession
import android.os.Bundle
import android.os.Looper
import android.os.ResultReceiver
import androidx.preference.PreferenceManager
import app.application.BaseApplication
import app.dataprovider.entity.Radio
import com.garlano.ituner.utils.AlarmScheduler
import com.tordato.countryradios.R
import com.tordato.countryradios.common.miniplayer.MiniPlayerFragmentTest
import java.lang.reflect.Proxy
import java.util.Calendar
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

    @Test
    fun firedAlarmHasTheMediaServicePlayTheAlarmRadioOfTheSettings() {
        val app = RuntimeEnvironment.getApplication()
        BaseApplication.getActiveInstance().database.radioDao.insertOrReplace(Radio(101L, 1L, "Jazz Porto", null, true, false, false, null, null, null, 1L))
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_alarm_radio), "101").commit()
        val media = Robolectric.buildService(MediaService2::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
            media.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        // Robolectric's framework controllers don't reach the session: a command sent through the
        // session's token is handed to the service's callback, as the framework would.
        val token = media.sessionToken!!.token as MediaSession.Token
        val binderField = MediaSession.Token::class.java.getDeclaredField("mBinder").apply { isAccessible = true }
        val real = binderField.get(token)
        val binderType = Class.forName("android.media.session.ISessionController")
        binderField.set(token, Proxy.newProxyInstance(binderType.classLoader, arrayOf(binderType)) { _, method, args ->
            if (method.name == "sendCommand") media.MediaSessionCallback().onCommand(args[1] as String, args[2] as Bundle?, args[3] as ResultReceiver?)
            if (method.name == "sendCommand") null else method.invoke(real, *(args ?: emptyArray()))
        })

        val fired = Intent(app, AlarmScheduler::class.java).setAction(AlarmScheduler.ACTION_ALARM_START)
            .putExtra(AlarmScheduler.EXTRA_WEEK_DAY, 0).putExtra(AlarmScheduler.EXTRA_CALENDAR, Calendar.getInstance())
        AlarmScheduler().onReceive(app, fired)
        Robolectric.buildService(AlarmService::class.java, shadowOf(app).nextStartedService).create()

        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline && MiniPlayerFragmentTest().sessionMetadata(media) == null) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
        val metadata = MiniPlayerFragmentTest().sessionMetadata(media)
        // The radio's streams are stored encoded, so no loopback stream can be named here: the
        // service is checked to have taken up the alarm radio, not to reach PLAYING.
        assertEquals("Jazz Porto", metadata?.description?.title?.toString())
    }
}
