/*
 * Reads the stored theme choice from the default shared preferences and sets AppCompat's default
 * night mode to match.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import app.ui.styles.AdKeys

internal object SettingApplier {

    /**
     * Applies the mode stored in the saved preference.
     */
    fun applySavedPreference(context: Context) {
        val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val savedPreference: String? = sharedPreferences.getString(context.getString(AdKeys.SAVED_PREFERENCE_KEY), "yes")
        // An unset key reads as "yes" and gives MODE_NIGHT_YES (2), while "auto" gives
        // MODE_NIGHT_FOLLOW_SYSTEM (-1). Any unlisted value leaves the night mode unchanged.
        when (savedPreference) {
            "" -> AppCompatDelegate.setDefaultNightMode(1)
            "yes" -> AppCompatDelegate.setDefaultNightMode(2)
            "auto" -> AppCompatDelegate.setDefaultNightMode(-1)
        }
    }
}
