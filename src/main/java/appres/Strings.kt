/*
 * Exposes settings-screen string ids as static fields for Java. prefAlarmTime, prefAlarmEnabled,
 * prefSleepTimerDuration, prefSleepTimerState, prefDisplayMode, prefEqualizerPreset and
 * equalizerPresetNone name the same resources as entries in AdKeys. A preference written through
 * one object is therefore read through the other.
 */
package appres

import com.tordato.countryradios.R

/**
 * String ids of the settings screen: preference keys and texts, from R.
 */
object Strings {
    @JvmField val prefAlarm = R.string.pref_alarm
    @JvmField val prefAlarmEnabled = R.string.pref_alarm_enabled
    @JvmField val prefAlarmId = R.string.pref_alarm_id
    @JvmField val prefAlarmTime = R.string.pref_alarm_time
    @JvmField val prefAlarmRadio = R.string.pref_alarm_radio
    @JvmField val prefDefaultRadio = R.string.pref_default_radio
    @JvmField val prefSleepTimer = R.string.pref_sleep_timer
    @JvmField val prefSleepTimerDuration = R.string.pref_sleep_timer_duration
    /**
     * Unlike its neighbours, this key uses the sleep_timer_end resource rather than a pref_ one.
     */
    @JvmField val prefSleepTimerState = R.string.sleep_timer_end
    @JvmField val prefEqualizerPreset = R.string.pref_equalizer_preset
    @JvmField val prefEqualizerCategory = R.string.pref_equalizer_category
    /**
     * The display mode is stored under the pref_night_mode key.
     */
    @JvmField val prefDisplayMode = R.string.pref_night_mode
    @JvmField val prefCountry = R.string.pref_country
    @JvmField val prefSubscription = R.string.pref_subscription
    @JvmField val prefVersion = R.string.pref_version
    @JvmField val prefAccount = R.string.pref_account
    @JvmField val prefUpgrade = R.string.pref_upgrade
    @JvmField val prefTracking = R.string.pref_tracking
    @JvmField val subscriptionActive = R.string.subscription_active
    @JvmField val subscriptionInactive = R.string.subscription_inactive
    @JvmField val equalizerPresetNone = R.string.equalizer_none
    @JvmField val radioEntryNone = R.string.radio_entry_none
    @JvmField val radioCategoryStations = R.string.radio_category_stations
    @JvmField val radioCategoryFavorites = R.string.radio_category_favorites
    @JvmField val radioSummaryNone = R.string.radio_summary_none
}
