package app.consent3

import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * A storage element for storing information about the user's consent to app sharing the data.
 *
 * Note that the preferences get defaulted to `false`.
 */
internal open class ConsentStorage(open val preferences: SharedPreferences) {
    /**
     * A missing key reads as false, so consent counts as not given until it is set.
     */
    open fun isConsentGiven(): Boolean {
        return preferences.getBoolean(KEY_LOCAL_CONSENT, false)
    }

    open fun setConsentGiven(consentGiven: Boolean) {
        // edit {} applies the change asynchronously by default, so the write can finish after this
        // returns.
        preferences.edit {
            putBoolean(KEY_LOCAL_CONSENT, consentGiven)
        }
    }

    companion object {
        private const val KEY_LOCAL_CONSENT = "CRTO_ConsentGiven"
    }
}
