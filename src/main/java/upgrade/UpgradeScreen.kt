/*
 * Each call shows a new ProUpgradeDialog through the activity's fragment manager, tagged
 * "upgrade".
 */
package upgrade

import androidx.fragment.app.FragmentActivity
import app.upgrade.ProUpgradeDialog

/**
 * Opens the Pro upgrade screen (price and buy button).
 */
object UpgradeScreen {
    fun open(activity: FragmentActivity) {
        ProUpgradeDialog().show(activity.supportFragmentManager, "upgrade")
    }
}
