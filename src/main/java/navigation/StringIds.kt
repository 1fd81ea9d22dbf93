/*
 * Both fields hold R.xml ids, from remote_config_defaults and settings, exposed as static fields.
 */
package navigation

import com.tordato.countryradios.R

/**
 * Ids of the XML resources the screens load: remote config defaults and preference screens.
 */
object StringIds {
    @JvmField val remoteConfigDefaults = R.xml.remote_config_defaults
    @JvmField val defaultPreferences = R.xml.settings
}
