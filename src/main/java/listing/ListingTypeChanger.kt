/*
 * Applies the user's grid or list choice in a fixed order: store it, report it, then broadcast the
 * change.
 */
package listing

import android.app.Application
import androidx.preference.PreferenceManager
import app.analytics.AnalyticsEvents
import util.ReceiverRegistry

/** Stores the listing type the user picked, reports it, and tells the open lists to relayout. */
class ListingTypeChanger(private val application: Application, private val appUsageTracker: AnalyticsEvents) {
    fun change(isGrid: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(application).edit()
            .putBoolean(ListingTypePreferences.KEY_LISTING_GRID, isGrid).apply()
        appUsageTracker.setRadiosListingType(isGrid)
        // apply updates the in-memory preferences at once, even though the disk write is deferred,
        // so a receiver that rereads the preference on this broadcast already sees the new value.
        ReceiverRegistry.sendBroadcast(application, "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")
    }
}
