/*
 * Holds the UpgradeDialog style's resource id.
 */
package resources

import com.tordato.countryradios.R

/**
 * Style resource ids the code names.
 */
object Styles {
    val upgradeDialog = R.style.UpgradeDialog
}
