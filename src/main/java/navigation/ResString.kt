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
}
