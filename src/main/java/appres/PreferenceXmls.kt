package appres

import com.tordato.countryradios.R

/**
 * The settings screens (preference XML), from R.
 */
object PreferenceXmls {
    @JvmField val preferences = R.xml.settings
    @JvmField val preferencesAlarm = R.xml.settings_alarm
}
