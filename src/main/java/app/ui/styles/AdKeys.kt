/*
 * Gathers string resource ids under readable names, so callers look up keys and texts through one
 * object instead of R. Each value is an Int id, not the text itself: it still needs
 * Context.getString or a preference lookup to become a key or message. Several names point at the
 * same resource, so they always resolve to the same text, and a change to that string affects all
 * of them.
 */
package app.ui.styles

import com.tordato.countryradios.R

/**
 * Resource ids of the app's keys, preference names and texts.
 */
object AdKeys {
    val apiKey = R.string.api_key
    val metaDataServiceKey = R.string.meta_data_service_key
    val metaDataServiceSecret = R.string.meta_data_service_secret
    val metaDataBillingKey = R.string.meta_data_billing_key
    val trackingAccountId = R.string.tracking_account_id
    val trackingAppKey = R.string.tracking_app_key
    val trackingSecret = R.string.tracking_secret
    val trackingChannel = R.string.tracking_channel
    val insightsKey = R.string.insights_key
    val prefFirstLaunch = R.string.pref_first_launch
    val prefFirstLaunchTime = R.string.pref_first_launch_time
    val prefAlarmTimestamp = R.string.pref_alarm_timestamp
    val prefAlarmTime = R.string.pref_alarm_time
    val prefSleepTimerDuration = R.string.pref_sleep_timer_duration
    val AUTO_START = R.string.pref_auto_start
    val LATITUDE_KEY = R.string.key_location_lat
    val LONGITUDE_KEY = R.string.key_location_lon
    val IP_LATITUDE_KEY = R.string.key_config_lat
    val IP_LONGITUDE_KEY = R.string.key_config_lon
    val LAST_LOCATION_TIME_KEY = R.string.key_location_time
    val homeTabsCacheKey = R.string.pref_home_tabs_cache
    val homeTabsCacheTimeKey = R.string.pref_home_tabs_cache_time
    val recents = R.string.recents
    val favorites = R.string.favorites
    val regionalTop = R.string.regional_top
    val nearMe = R.string.near_me
    /**
     * Same resource as regionalTop, so both always show identical text.
     */
    val stationTops = R.string.regional_top
    val podcasts = R.string.nav_podcasts
    val stationRegions = R.string.nav_regionals
    val regionStationCount = R.string.region_station_count
    val PLAY = R.string.play
    val PAUSE = R.string.pause
    val TRITON_LSID = R.string.pref_triton_lsid
    val alarm = R.string.alarm
    /**
     * Same id as alarm, so the two titles cannot differ.
     */
    val alarmTitle = R.string.alarm
    /**
     * Same preference key as prefAlarmTime, so both names read and write one stored value.
     */
    val alarmTimeKey = R.string.pref_alarm_time
    val alarmDaysKey = R.string.pref_alarm_days
    val alarmEnabledKey = R.string.pref_alarm_enabled
    val dismissAction = R.string.alarm_dismiss
    val exactAlarmPermissionTitle = R.string.exact_alarm_permission_title
    val exactAlarmPermissionText = R.string.exact_alarm_permission_text
    val exactAlarmPermissionAction = R.string.exact_alarm_permission_action
    val sleepTimerKey = R.string.sleep_timer_end
    /**
     * Same key as prefSleepTimerDuration, so either name addresses the same stored duration.
     */
    val sleepTimerMinutesKey = R.string.pref_sleep_timer_duration
    val sleepTimerTitle = R.string.sleep_timer
    val SAVED_PREFERENCE_KEY = R.string.pref_night_mode
    @JvmField val app_name = R.string.app_name
    val TOKEN_KEY = R.string.pref_push_token_app_version
    val SHARE_TEXT_FORMAT = R.string.share_text_format
    val LINK_URL_FORMAT = R.string.link_url_format
    val EQUALIZER_DIALOG_TITLE = R.string.equalizer
    val EQUALIZER_NONE_ITEM = R.string.equalizer_none
    val EQUALIZER_PRESET_PREF_KEY = R.string.pref_equalizer_preset
    @JvmField val contact_support = R.string.contact_support
    /**
     * The ad unit ids come as a plain and a premium resource per format; this object does not
     * choose between them, the caller does.
     */
    val appHarbrAdUnitKey = R.string.meta_appharbr_ad_unit_id
    val bannerIdKey = R.string.meta_banner_id
    val bannerIdPremiumKey = R.string.meta_banner_id_premium
    val premiumBannerIdKey = R.string.meta_premium_banner_id
    val premiumBannerIdPremiumKey = R.string.meta_premium_banner_id_premium
    val rectangleIdKey = R.string.meta_rectangle_id
    val rectangleIdPremiumKey = R.string.meta_rectangle_id_premium
    val nativeIdKey = R.string.meta_native_id
    val nativeIdPremiumKey = R.string.meta_native_id_premium
    val nativeAdsIdKey = R.string.meta_native_ads_id
    val nativeAdsIdPremiumKey = R.string.meta_native_ads_id_premium
}
