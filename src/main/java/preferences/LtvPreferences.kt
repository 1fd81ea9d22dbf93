package preferences

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * The ads' stored counters in the default shared preferences: the lifetime ad revenue in USD.
 */
class LtvPreferences(context: Context) {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    var ltv: Double
        get() = java.lang.Double.longBitsToDouble(preferences.getLong(KEY_LTV, 0L))
        set(value) = preferences.edit().putLong(KEY_LTV, java.lang.Double.doubleToRawLongBits(value)).apply()

    private companion object {
        const val KEY_LTV = "ADS_LTV_USD"
    }
}
