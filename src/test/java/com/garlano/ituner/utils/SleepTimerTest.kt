package com.garlano.ituner.utils

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import android.view.KeyEvent
import androidx.media.session.MediaButtonReceiver
import androidx.preference.PreferenceManager
import com.tordato.countryradios.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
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
        prefs.edit().putInt(app.getString(R.string.pref_sleep_timer_duration), 20)
            .putLong(app.getString(R.string.sleep_timer_end), 1234L).apply()

        SleepTimerManager.startSleepTimer(app, prefs, System.currentTimeMillis() + 20 * 60_000L)

        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type)
        assertEquals(SystemClock.elapsedRealtime() + 20 * 60_000L, alarm.triggerAtTime)
        assertEquals(1, notifications.allNotifications.size)

        SleepTimerManager.cancelSleepTimer(app, prefs)

        assertNull(alarms.peekNextScheduledAlarm())
        assertEquals(0, notifications.allNotifications.size)
        assertEquals(0L, prefs.getLong(app.getString(R.string.sleep_timer_end), -1L))
    }

    @Test
    fun finishingClearsTheTimerAndSendsStopToThePlayer() {
        val mediaButton = ComponentName(app, MediaButtonReceiver::class.java)
        shadowOf(app.packageManager).addReceiverIfNotPresent(mediaButton)
        shadowOf(app.packageManager).addIntentFilterForReceiver(mediaButton, IntentFilter(Intent.ACTION_MEDIA_BUTTON))
        prefs.edit().putLong(app.getString(R.string.sleep_timer_end), 1234L).apply()

        SleepTimerFinishedReceiver().onReceive(app, SleepTimerFinishedReceiver.createStopTimerIntent(app))

        assertEquals(0L, prefs.getLong(app.getString(R.string.sleep_timer_end), -1L))
        val sent = shadowOf(app).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.action)
        val key = sent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)!!
        assertTrue(key.keyCode == KeyEvent.KEYCODE_MEDIA_STOP)
    }
}
