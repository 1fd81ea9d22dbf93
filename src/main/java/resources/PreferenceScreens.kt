/*
 * Holds the XML resource id of the settings preference screen.
 */
package resources

import com.tordato.countryradios.R

/**
 * Resource ids of the preference screens.
 */
object PreferenceScreens {
    val settings = R.xml.settings
}
