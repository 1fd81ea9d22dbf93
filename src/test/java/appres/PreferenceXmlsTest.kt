/*
 * Loads the default values of both preference screens into the default shared preferences and
 * checks two of them: the equalizer preset's default and the saved notification switch. A failure
 * here means one of the preference XMLs no longer loads or its defaults changed.
 */
package appres

import androidx.preference.PreferenceManager
import com.tordato.countryradios.R
import device.NotificationsChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferenceXmlsTest {

    @Test
    fun theSettingsScreenLoadsAndGivesItsDefaults() {
        val app = RuntimeEnvironment.getApplication()
        // Passing true applies the defaults even if they were applied before, so the check does
        // not depend on earlier runs.
        PreferenceManager.setDefaultValues(app, PreferenceXmls.preferences, true)
        PreferenceManager.setDefaultValues(app, PreferenceXmls.preferencesAlarm, true)

        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals("-1", prefs.getString(app.getString(R.string.pref_equalizer_preset), null))
        assertTrue(NotificationsChecker.getSavedEnableNotifications(app))
    }
}
