/*
 * Records the event names that AnalyticsEventLogger passes to a tracker, and checks how
 * suggestion-notification clicks are named by position.
 */
package app.analytics

import analytics.AnalyticsTracker
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsEventLoggerTest {

    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    private val events = mutableListOf<String>()

    private val logger = AnalyticsEventLogger(listOf(object : AnalyticsTracker {
        override fun setConsent(tandCVersion: Boolean, piSelling: Boolean, personalizedAds: Boolean, nonPersonalizedAds: Boolean) {}
        override fun setUserProperty(userProperty: String, value: String?) {}
        override fun logEvent(eventName: String, bundle: Bundle?) { events.add(eventName) }
    }))

    @Test
    fun suggestionPositionsOutsideOneToFourAreSentAsZero() {
        logger.onClickedSuggestionsNotificationPlayable(3)
        // 7 is above the range and 0 is below it, so both are sent as position 0, while 3 keeps
        // its number.
        logger.onClickedSuggestionsNotificationPlayable(7)
        logger.onClickedSuggestionsNotificationPlayable(0)
        assertEquals(listOf("NOTIF_SUGGESTED_PLAY_3", "NOTIF_SUGGESTED_PLAY_0", "NOTIF_SUGGESTED_PLAY_0"), events)
    }
}
