/*
 * Keeps the running total in memory, so it lasts only as long as this instance.
 */
package app.playback

import app.analytics.AnalyticsEvents
import app.tracking.AppUsageTracker

/**
 * Adds up the time listened in this session and reports the 5 and 10 hour marks once each.
 */
class UpdatePlayTimeUseCase(
    private val appUsageTracker: AppUsageTracker,
    private val analyticsManager: AnalyticsEvents,
) {
    private var listenedMs = 0L

    fun addPlayTime(playedMs: Long) {
        // Zero or negative amounts are ignored, so the total never drops.
        if (playedMs <= 0) return
        val before = listenedMs
        listenedMs += playedMs
        // Comparing the totals before and after makes each mark fire once. 4 h plus 2 h crosses
        // five hours but not ten, while 4 h plus 7 h fires both marks in one call.
        if (before < FIVE_HOURS_MS && listenedMs >= FIVE_HOURS_MS) analyticsManager.onListenedOver5Hours()
        if (before < TEN_HOURS_MS && listenedMs >= TEN_HOURS_MS) analyticsManager.onListenedOver10Hours()
    }

    private companion object {
        const val FIVE_HOURS_MS = 5 * 3_600_000L
        const val TEN_HOURS_MS = 10 * 3_600_000L
    }
}
