/*
 * Decides whether the current moment may show the location permission request, and maps request
 * modes to analytics branches.
 */
package location

import app.analytics.AnalyticsEvents
import app.location.Coordinates
import popup.PendingTarget

/** The moments at which the main screen may ask for the location permission. */
enum class LocationRequestTrigger { SHOW_AT_MAIN_ACTIVITY, AFTER_PLAY }

/**
 * Asks only while no position is known, and only at the moment the remote request mode names:
 * "main_activity" on opening the main screen, "after_play" after a station starts.
 */
fun shouldRequestLocation(config: PendingTarget, trigger: LocationRequestTrigger, location: Coordinates?): Boolean {
    if (location != null) return false
    // A mode allows only its own trigger. For example, after_play with SHOW_AT_MAIN_ACTIVITY gives
    // false. Any other mode, including near_me, which trackingLabel still maps to a branch, never
    // asks here.
    return when (config.requestMode()) {
        "main_activity" -> trigger == LocationRequestTrigger.SHOW_AT_MAIN_ACTIVITY
        "after_play" -> trigger == LocationRequestTrigger.AFTER_PLAY
        else -> false
    }
}

/** The analytics branch of a request mode. */
fun trackingLabel(requestMode: String): AnalyticsEvents.PopupBranch = when (requestMode) {
    "main_activity" -> AnalyticsEvents.PopupBranch.POPUP_AT_MAIN_ACTIVITY
    "after_play" -> AnalyticsEvents.PopupBranch.AFTER_PLAY
    "near_me" -> AnalyticsEvents.PopupBranch.POPUP_INSIDE_NEAR_ME
    else -> AnalyticsEvents.PopupBranch.NO_POPUP
}
