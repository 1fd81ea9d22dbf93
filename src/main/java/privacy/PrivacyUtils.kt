package privacy

import android.app.Activity
import android.app.Application
import androidx.preference.PreferenceManager
import ads.DebugFlags
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object PrivacyUtils {
    /** Shows the privacy prompt through the ads layer, not started by the user. */
    fun showPrivacyPrompt(activity: Activity) {
        DebugFlags.showPrivacyDialog(activity, false)
    }

    /** Fetches the remote config again, whose consent-dependent values may have changed. */
    fun refresh(application: Application) {
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    /** Whether the stored IAB TCF values say GDPR applies to this user. */
    fun isGdprRegion(application: Application): Boolean =
        PreferenceManager.getDefaultSharedPreferences(application).getInt("IABTCF_gdprApplies", 0) == 1
}
