/*
 * track stores the analytics sink, registers the change listener and reports the current value at
 * once. Later changes to listing_type_grid call refresh again. refresh does nothing until track
 * has supplied analytics.
 */
package settings

import android.content.SharedPreferences
import app.analytics.AnalyticsEvents

/**
 * Reports the listing type preference to analytics, now and whenever it changes.
 */
object PreferencesTracker {
    private const val KEY_LISTING_GRID = "listing_type_grid"

    private var analytics: AnalyticsEvents? = null

    /**
     * Held in a field because shared preferences keep registered listeners only weakly; a listener
     * created inline could be collected and stop firing.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        if (key == KEY_LISTING_GRID) refresh(prefs)
    }

    fun track(preferences: SharedPreferences, analytics: AnalyticsEvents) {
        this.analytics = analytics
        preferences.registerOnSharedPreferenceChangeListener(listener)
        refresh(preferences)
    }

    fun refresh(preferences: SharedPreferences) {
        analytics?.setRadiosListingType(preferences.getBoolean(KEY_LISTING_GRID, false))
    }
}
