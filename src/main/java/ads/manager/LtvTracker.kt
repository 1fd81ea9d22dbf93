/*
 * Adds each reported ad revenue amount to a stored lifetime value and sends the new total to
 * analytics. Zero or negative amounts are ignored, and non-USD amounts are reported to the crash
 * reporter and dropped.
 */
package ads.manager

import app.analytics.AnalyticsEvents
import app.playback.CrashReporter
import preferences.LtvPreferences
import ads.RevenueSource
import ads.RevenueValue
import com.garlano.ituner.ad.usecase.IgnoredCurrencyException
import logging.Logger

class LtvTracker(
    private val analytics: AnalyticsEvents,
    private val preferences: LtvPreferences,
    private val crashReporter: CrashReporter,
) {

    fun trackLtv(
        type: RevenueSource,
        value: RevenueValue
    ) {
        if (value.amount <= 0) {
            return
        }
        if (value.currency != "USD") {
            crashReporter.logError(IgnoredCurrencyException(value.currency))
            return
        }
        // For example, a stored 1.5 plus 0.25 gives 1.75, which is both saved and sent.
        val newLtv = preferences.ltv + value.amount
        Logger.tag("Ads").log("Invoked analytics LTV use case $type (total=$newLtv): $value")
        preferences.ltv = newLtv
        analytics.sendLtv(ltv = newLtv)
    }
}
