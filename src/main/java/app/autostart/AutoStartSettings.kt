/*
 * Stores an auto-start flag as a boolean through NotificationHelper under AdKeys.AUTO_START, and
 * reads it as false when it was never set. enableAutoStart and lock set the flag to true and
 * false, and applyVendorDefaults clears it on every manufacturer except huawei.
 */
package app.autostart

import android.app.Application
import android.os.Build
import app.ui.styles.AdKeys
import helpers.NotificationHelper
import java.util.Locale

class AutoStartSettings(private val application: Application) : AutoStartPolicy {
    override fun enableAutoStart() {
        NotificationHelper.setBoolean(application, AdKeys.AUTO_START, true)
    }

    override fun lock() {
        NotificationHelper.setBoolean(application, AdKeys.AUTO_START, false)
    }

    override fun isAutoStartEnabled(): Boolean {
        return NotificationHelper.getBoolean(application, AdKeys.AUTO_START, false)
    }

    override fun applyVendorDefaults() {
        val manufacturer = Build.MANUFACTURER
        // Lowercasing with Locale.ENGLISH keeps the check independent of the device locale; under
        // a Turkish locale "HUAWEI" would otherwise lower to a dotless ı and miss the match.
        val lowerCase = manufacturer.lowercase(Locale.ENGLISH)
        // Huawei devices keep their current setting
        if (lowerCase == "huawei") {
            return
        }
        NotificationHelper.setBoolean(application, AdKeys.AUTO_START, false)
    }
}
