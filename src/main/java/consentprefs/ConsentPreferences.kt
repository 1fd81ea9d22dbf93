/*
 * Stamps the default preferences with the current time and the user-started flag when a consent
 * flow ends. Completed and failed outcomes use separate keys, so one never overwrites the other,
 * and apply writes them asynchronously.
 */
package consentprefs

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * Remembers when the last consent flow completed or failed, and whether the user started it.
 */
object ConsentPreferences {
    fun onConsentCompleted(context: Context, fromUser: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putLong("CONSENT_COMPLETED_TIMESTAMP", System.currentTimeMillis())
            .putBoolean("CONSENT_COMPLETED_FROM_USER", fromUser)
            .apply()
    }

    fun onConsentFailed(context: Context, fromUser: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putLong("CONSENT_FAILED_TIMESTAMP", System.currentTimeMillis())
            .putBoolean("CONSENT_FAILED_FROM_USER", fromUser)
            .apply()
    }
}
