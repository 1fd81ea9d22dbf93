/*
 * Sends the settings entry to the ads layer's privacy dialog. It opens the policy and terms pages
 * with a plain view intent, both URLs read from string resources.
 */
package privacy

import android.app.Activity
import android.content.Intent
import android.net.Uri
import ads.DebugFlags
import com.garlano.coreprovider.ads.R

/**
 * Opens the privacy choices, and the app's privacy pages in the browser.
 */
object PrivacyNavigator {
    /** Opens the privacy choices, started by the user. */
    fun openSettings(activity: Activity) {
        // true marks the dialog as started by the user, the counterpart of the false that
        // PrivacyUtils.showPrivacyPrompt passes.
        DebugFlags.showPrivacyDialog(activity, true)
    }

    fun showPrivacyPolicy(activity: Activity) = openUrl(activity, activity.getString(R.string.privacy_policy_url))

    fun showTermsOfService(activity: Activity) = openUrl(activity, activity.getString(R.string.terms_of_service_url))

    private fun openUrl(activity: Activity, url: String) {
        // A device without a browser leaves the screen as it is.
        runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }
}
