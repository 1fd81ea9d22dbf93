package privacy

import android.app.Activity
import ads.DebugFlags

object PrivacyNavigator {
    /** Opens the privacy choices, started by the user. */
    fun openSettings(activity: Activity) {
        DebugFlags.showPrivacyDialog(activity, true)
    }
}
