/*
 * Drives weekday alarm scheduling through its broadcast receivers under Robolectric and inspects
 * what is left in the shadow AlarmManager. setUp stores an enabled 07:30 alarm for day "2". The
 * boot receiver and rescheduleAlarm then arm that alarm, and a fired alarm must start AlarmService
 * and arm the same slot a week later.
 */
package com.garlano.ituner.utils

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.preference.PreferenceManager
import com.garlano.ituner.media.service2.AlarmService
import com.tordato.countryradios.R
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class AlarmSchedulerTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val alarms = shadowOf(alarmManager)

    @Before
    fun setUp() {
        // Allows exact alarms in the shadow, so the scheduler is not denied the exact-alarm
        // permission.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(app.getString(R.string.pref_alarm_time), "07:30")
            .putStringSet(app.getString(R.string.pref_alarm_days), setOf("2"))
            .putBoolean(app.getString(R.string.pref_alarm_enabled), true)
            .commit()
    }

    /**
     * Pairs each scheduled alarm's stored intent with its trigger time and keeps only
     * ACTION_ALARM_START ones, so other alarms the scheduler sets cannot break single().
     */
    private fun startAlarms() = alarms.scheduledAlarms
        .map { shadowOf(it.operation).savedIntent to it.triggerAtTime }
        .filter { it.first.action == AlarmScheduler.ACTION_ALARM_START }

    @Test
    fun bootReArmsTheStoredWeekdayAlarm() {
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))

        val (intent, at) = startAlarms().single()
        val fireAt = Calendar.getInstance().apply { timeInMillis = at }
        // Day "2" equals Calendar.MONDAY, and the intent carries it as EXTRA_WEEK_DAY.
        assertEquals(Calendar.MONDAY, intent.getIntExtra(AlarmScheduler.EXTRA_WEEK_DAY, 0))
        assertEquals(Calendar.MONDAY, fireAt.get(Calendar.DAY_OF_WEEK))
        assertEquals(7, fireAt.get(Calendar.HOUR_OF_DAY))
        assertEquals(30, fireAt.get(Calendar.MINUTE))
        assertTrue(at > System.currentTimeMillis())
    }

    @Test
    fun firedAlarmStartsTheAlarmServiceAndReArmsNextWeek() {
        ExactAlarmPermissions.rescheduleAlarm(app)
        // Fired when its time has come: the slot's time is now just past.
        val firedAt = Calendar.getInstance().apply { add(Calendar.MINUTE, -1) }
        // Replaces the slot time with firedAt, so the re-armed time can be predicted exactly.
        val intent = startAlarms().single().first.putExtra(AlarmScheduler.EXTRA_CALENDAR, firedAt)

        AlarmScheduler().onReceive(app, intent)

        assertEquals(AlarmService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // For firedAt one minute ago, the expected trigger is that same instant plus seven days;
        // single() also shows only one start alarm remains.
        val expected = (firedAt.clone() as Calendar).apply { add(Calendar.WEEK_OF_YEAR, 1) }
        assertEquals(expected.timeInMillis, startAlarms().single().second)
    }
}
