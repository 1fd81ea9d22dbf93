/*
 * Reads two separate facts: whether the device is in car UI mode, and the saved switch for
 * suggestion notifications.
 */
package device

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import androidx.preference.PreferenceManager
import com.tordato.countryradios.R

/**
 * Device state read before the alarm starts sound, and whether suggestion notifications may show.
 */
object NotificationsChecker {

    fun isCarMode(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        // Only the car mode type counts; television, desk and every other mode yield false.
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_CAR
    }

    /** The saved "suggestion notifications" setting; on until the user turns it off. */
    fun getSavedEnableNotifications(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(context.getString(R.string.pref_enable_notifications), true)
}
