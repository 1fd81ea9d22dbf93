/*
 * Passes the enum constant's name, for example "PODCASTS", to the analytics location setter.
 */
package sections

import app.analytics.AnalyticsEvents

/** Reports the main screen's section the user is in, as the analytics CURRENT_LOCATION. */
class SectionTracker(private val analytics: AnalyticsEvents) {
    fun setCurrentSection(section: HomeSection) {
        analytics.setCurrentLocation(section.name)
    }
}
