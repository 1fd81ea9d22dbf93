/*
 * Maps the boolean stored under KEY_LISTING_GRID, which ListingTypeChanger writes, to a
 * ListingType.
 */
package listing

import android.content.Context
import androidx.preference.PreferenceManager

/** The stored listing type; grid until the user picks a list. */
object ListingTypePreferences {
    /** The same preference that settings.PreferencesTracker reports. */
    const val KEY_LISTING_GRID = "listing_type_grid"

    fun getListingType(context: Context): ListingType =
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_LISTING_GRID, true)) {
            ListingType.GRID
        } else {
            ListingType.LIST
        }
}
