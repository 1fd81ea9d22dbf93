package device

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import androidx.preference.PreferenceManager

/**
 * Device state read before the alarm starts sound.
 */
object NotificationsChecker {

    fun isCarMode(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_CAR
    }

    /** The user's saved choice to get the app's own notifications (suggestions); on by default. */
    fun getSavedEnableNotifications(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_notifications", true)
}
