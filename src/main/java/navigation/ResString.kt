/*
 * Collects string resource ids in one object, with @JvmField exposing each as a static field for
 * Java. Many names are aliases of a single resource, so editing that string changes the text
 * everywhere any of its aliases is read. Before giving a new text its own resource, check which
 * aliases share the old one.
 */
package navigation

import com.tordato.countryradios.R

/**
 * String resource ids the screens read, from R.
 */
object ResString {
    // A blank value: the country is checked at start, not fixed by the build.
    @JvmField val COUNTRY_CODE_KEY = R.string.country_code_key
    @JvmField val noConnectionMessage = R.string.no_connection_message
    @JvmField val addToFavoritesPrompt = R.string.add_to_favorites_prompt
    @JvmField val snackbarAction = R.string.snackbar_action
    @JvmField val snackbarDismiss = R.string.snackbar_dismiss
    @JvmField val suggestionsChannelName = R.string.suggestions_channel_name
    @JvmField val stationCountFormat = R.string.station_count_format
    @JvmField val alarmDaysKey = R.string.pref_alarm_days
    @JvmField val alarmEnabledKey = R.string.pref_alarm_enabled
    @JvmField val monday = R.string.monday
    @JvmField val tuesday = R.string.tuesday
    @JvmField val wednesday = R.string.wednesday
    @JvmField val thursday = R.string.thursday
    @JvmField val friday = R.string.friday
    @JvmField val saturday = R.string.saturday
    @JvmField val sunday = R.string.sunday

    // browse: list rows
    @JvmField val stationsCount = R.string.stations_count
    @JvmField val EMPTY_PODCASTS = R.string.browse_empty_podcasts
    @JvmField val ERROR_DATABASE = R.string.browse_error_database
    @JvmField val ERROR_REQUEST_FAILED = R.string.browse_error_request_failed
    /**
     * ERROR_UNKNOWN reads the shared error_generic_retry text, not a browse string.
     */
    @JvmField val ERROR_UNKNOWN = R.string.error_generic_retry
    @JvmField val byCountryTitle = R.string.browse_by_country
    @JvmField val title_genres = R.string.browse_by_genre
    /**
     * empty_list and empty_list_message are the same resource, so an empty list's title and
     * message read the same text.
     */
    @JvmField val empty_list = R.string.browse_empty_list
    @JvmField val empty_list_message = R.string.browse_empty_list
    @JvmField val no_results = R.string.browse_no_results
    /**
     * These four names and ERROR_REQUEST_FAILED all point to browse_error_request_failed, so a
     * failed load and a failed search show identical text.
     */
    @JvmField val error_loading = R.string.browse_error_request_failed
    @JvmField val loading_error = R.string.browse_error_request_failed
    @JvmField val loading_error_message = R.string.browse_error_request_failed
    @JvmField val search_error = R.string.browse_error_request_failed
    @JvmField val favoritesTitle = R.string.favorites
    @JvmField val recentsListTitle = R.string.recents
    @JvmField val recents_empty = R.string.browse_recents_empty
    @JvmField val recommendedTitle = R.string.browse_recommended
    @JvmField val podcasts_title = R.string.nav_podcasts
    @JvmField val stations_title = R.string.browse_stations
    /**
     * This is the same resource as itunerresources.StringIds.APP_NAME.
     */
    @JvmField val appName = R.string.app_name
    @JvmField val snackbarMessage = R.string.browse_snackbar_message
    @JvmField val itemSnackbarMessage = R.string.browse_item_snackbar_message
    @JvmField val itemSnackbarAction = R.string.browse_item_snackbar_action
    @JvmField val locationFailedMessage = R.string.browse_location_failed
    @JvmField val locationPermissionButton = R.string.browse_location_permission_button
    @JvmField val locationPermissionMessage = R.string.browse_location_permission_message
    @JvmField val locationSettingsPrompt = R.string.browse_location_settings_prompt
    @JvmField val locationUnavailableButton = R.string.browse_location_unavailable_button
    @JvmField val locationUnavailableMessage = R.string.browse_location_unavailable_message
    /**
     * Seven names for the single pref_key_listing_grid string. Whichever one a caller picks, it
     * gets the same key text.
     */
    @JvmField val PREF_GRID_LISTING = R.string.pref_key_listing_grid
    @JvmField val gridModeKey = R.string.pref_key_listing_grid
    @JvmField val gridPreferenceKey = R.string.pref_key_listing_grid
    @JvmField val listPresentationPref = R.string.pref_key_listing_grid
    @JvmField val pref_key_list_presentation_grid = R.string.pref_key_listing_grid
    @JvmField val pref_key_listing_grid = R.string.pref_key_listing_grid
    @JvmField val pref_key_use_grid = R.string.pref_key_listing_grid
    @JvmField val pref_compact_mode = R.string.browse_pref_compact_mode
    // playback: the mini player's pro icon
    @JvmField val proActiveDescription = R.string.pro_active_description
    @JvmField val proInactiveDescription = R.string.pro_inactive_description
}
