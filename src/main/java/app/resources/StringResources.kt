/*
 * Exposes resource ids as JvmField constants, so Java reads them as static fields. They are ids,
 * resolved through a Context.
 */
package app.resources

import com.tordato.countryradios.R

/**
 * String resources the media service reads: preference keys and its error messages.
 */
object StringResources {
    @JvmField val EQUALIZER_PRESET = R.string.pref_equalizer_preset
    @JvmField val SETTING_PLAY_ALARM_LAST = R.string.pref_alarm_radio
    @JvmField val UNABLE_TO_PLAY_STATION = R.string.unable_to_play_station
    @JvmField val YOU_ARE_NOT_CONNECTED_TO_THE_INTERNET = R.string.you_are_not_connected_to_the_internet
    @JvmField val UNABLE_TO_LOAD_STATION = R.string.unable_to_load_station
}
