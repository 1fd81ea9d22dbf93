/*
 * Returns the alarm time key's string resource id, which callers resolve into the key.
 */
package settings

import com.tordato.countryradios.R

/**
 * Preference keys of the alarm clock.
 */
object PrefKeys {
    fun timeKey() = R.string.pref_alarm_time
}
