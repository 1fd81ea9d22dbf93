/*
 * Exposes the isTablet boolean resource id; callers resolve it to its value.
 */
package resources

import com.tordato.countryradios.R

/**
 * Resource ids of the device-class flags.
 */
object AdUnitProvider {
    val isTablet = R.bool.isTablet
}
