/*
 * Wraps the default shared preferences with typed getters and setters for four keys. Every setter
 * writes with apply, so later reads see the new value at once while the disk write happens in the
 * background.
 */
package preferences

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * The ads' stored counters in the default shared preferences: the lifetime ad revenue in USD, and
 * the clicks and show times that pace interstitials (-1 when a time is not known).
 */
class LtvPreferences(context: Context) {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Shared preferences have no double type, so the revenue is stored as the raw bits of the
     * double in a long; the 0L default reads back as 0.0.
     */
    var ltv: Double
        get() = java.lang.Double.longBitsToDouble(preferences.getLong(KEY_LTV, 0L))
        set(value) = preferences.edit().putLong(KEY_LTV, java.lang.Double.doubleToRawLongBits(value)).apply()

    fun clickCount(): Int = preferences.getInt(KEY_CLICK_COUNT, 0)

    fun setClickCount(count: Int) = preferences.edit().putInt(KEY_CLICK_COUNT, count).apply()

    /** Raises the count to [count] when it is lower, so a count already past it is kept. */
    fun setClickCountOnce(count: Int) {
        // Example: with 2 stored, setClickCountOnce(3) writes 3, while setClickCountOnce(1) leaves
        // 2.
        if (clickCount() < count) setClickCount(count)
    }

    fun lastShownTime(): Long = preferences.getLong(KEY_LAST_SHOWN_TIME, -1L)

    fun setLastShownTime(time: Long) = preferences.edit().putLong(KEY_LAST_SHOWN_TIME, time).apply()

    fun firstShownTime(): Long = preferences.getLong(KEY_FIRST_SHOWN_TIME, -1L)

    private companion object {
        const val KEY_LTV = "ADS_LTV_USD"
        const val KEY_CLICK_COUNT = "INTERSTITIAL_CLICK_COUNT"
        const val KEY_LAST_SHOWN_TIME = "INTERSTITIAL_LAST_SHOWN_TIME"
        const val KEY_FIRST_SHOWN_TIME = "INTERSTITIAL_FIRST_SHOWN_TIME"
    }
}
