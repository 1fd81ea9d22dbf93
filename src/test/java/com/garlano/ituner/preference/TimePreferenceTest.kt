/*
 * Checks that TimePreference writes its "HH:MM" string into the default shared preferences under
 * its key, and that another preference with the same key, once added to a screen, parses that
 * string back into hour and minute.
 */
package com.garlano.ituner.preference

import android.app.Application
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TimePreferenceTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun setTimeStoresTheValueAndAttachingRestoresIt() {
        val manager = PreferenceManager(app)
        val screen = manager.createPreferenceScreen(app)
        val attrs = Robolectric.buildAttributeSet().build()
        val first = TimePreference(app, attrs).apply { key = "alarm_time" }
        screen.addPreference(first)

        first.setTime("07:30")

        assertEquals("07:30", PreferenceManager.getDefaultSharedPreferences(app).getString("alarm_time", null))
        // A fresh instance shows the hour and minute come from storage, not from the first
        // object's fields.
        val restored = TimePreference(app, attrs).apply { key = "alarm_time" }
        manager.createPreferenceScreen(app).addPreference(restored)
        assertEquals(7, restored.hour)
        assertEquals(30, restored.minute)
    }
}
