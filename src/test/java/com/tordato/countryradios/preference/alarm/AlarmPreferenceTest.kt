/*
 * Binds an AlarmPreference to its inflated layout without any preference screen UI. It then checks
 * that flipping the switch and two day toggles writes the enable flag and the day set to the
 * default shared preferences.
 */
package com.tordato.countryradios.preference.alarm

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder
import com.tordato.countryradios.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AlarmPreferenceTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun switchAndDayTogglesAreStoredForTheScheduler() {
        val manager = PreferenceManager(app)
        val preference = AlarmPreference(app, Robolectric.buildAttributeSet().build()).apply { key = "alarm" }
        // Adding the preference to a screen created by this manager attaches it to the manager.
        manager.createPreferenceScreen(app).addPreference(preference)
        val view = LayoutInflater.from(ContextThemeWrapper(app, R.style.Theme_CountryRadios))
            .inflate(R.layout.alarm_preference, FrameLayout(app), false)
        // Binding the holder sets up preference.binding, and the toggles below are reached through
        // it.
        preference.onBindViewHolder(PreferenceViewHolder.createInstanceForTests(view))

        preference.binding.switchCompat.isChecked = true
        preference.binding.firstToggle.isChecked = true
        preference.binding.seventhToggle.isChecked = true

        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals(true, prefs.getBoolean(app.getString(R.string.pref_alarm_enabled), false))
        // Set equality ignores order. Both values are read right after the toggles change, with no
        // save step in between.
        assertEquals(setOf("2", "1"), prefs.getStringSet(app.getString(R.string.pref_alarm_days), null))
    }
}
