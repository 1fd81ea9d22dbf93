/*
 * Groups three app-wide privacy helpers: showing the prompt through the ads layer, fetching remote
 * config again, and reading from stored TCF consent data whether GDPR applies.
 */
package privacy

import android.app.Activity
import android.app.Application
import android.content.Context
import ads.DebugFlags
import com.garlano.coreprovider.consent.iab.IABTCFUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object PrivacyUtils {
    /** Shows the privacy prompt through the ads layer, not started by the user. */
    fun showPrivacyPrompt(activity: Activity) {
        DebugFlags.showPrivacyDialog(activity, false)
    }

    /** Fetches the remote config again, whose consent-dependent values may have changed. */
    fun refresh(application: Application) {
        // fetchAndActivate runs asynchronously and its result is not observed, so new values apply
        // only once the fetch finishes.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    /** True only when the stored TCF values say GDPR applies; false also when no decision is stored. */
    fun isGdprRegion(context: Context): Boolean = IABTCFUtils.gdprApplies(context) == true
}
