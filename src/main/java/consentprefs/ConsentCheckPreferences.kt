/*
 * Reads, and never writes, the consent-completion timestamp from the app's default shared
 * preferences.
 */
package consentprefs

import android.content.Context
import androidx.preference.PreferenceManager

/** When the consent flow last completed, as [ConsentPreferences] stores it; -1 before any. */
class ConsentCheckPreferences(private val context: Context) {
    /**
     * The key must match the writer's key exactly; if it differs, this reads -1, as if consent had
     * never completed.
     */
    fun lastCheckTimestamp(): Long =
        PreferenceManager.getDefaultSharedPreferences(context).getLong("CONSENT_COMPLETED_TIMESTAMP", -1L)
}
