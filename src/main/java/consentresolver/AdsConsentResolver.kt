/*
 * Turns the stored TCF bit strings for purpose consents and legitimate interests into sets of
 * 1-based purpose numbers, using one shared parser.
 */
package consentresolver

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * Reads the TCF purpose bit strings from the default preferences; purpose n is the n-th
 * character, "1" meaning granted.
 */
object AdsConsentResolver {
    fun getPurposeConsents(context: Context): Set<Int> = readPurposes(context, "IABTCF_PurposeConsents")

    fun getLegitimateInterests(context: Context): Set<Int> =
        readPurposes(context, "IABTCF_PurposeLegitimateInterests")

    private fun readPurposes(context: Context, key: String): Set<Int> {
        val bits = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null) ?: return emptySet()
        // Example: "1011" yields {1, 3, 4}; a missing key has already returned an empty set above.
        return bits.indices.filter { bits[it] == '1' }.map { it + 1 }.toSet()
    }
}
