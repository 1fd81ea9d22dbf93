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
    val homeTabsCacheKey = R.string.pref_home_tabs_cache
    val homeTabsCacheTimeKey = R.string.pref_home_tabs_cache_time
    val LATITUDE_KEY = R.string.pref_latitude
    val LONGITUDE_KEY = R.string.pref_longitude
    val IP_LATITUDE_KEY = R.string.pref_ip_latitude
    val IP_LONGITUDE_KEY = R.string.pref_ip_longitude
    val LAST_LOCATION_TIME_KEY = R.string.pref_last_location_time
    val recents = R.string.recents
    val favorites = R.string.favorites
    val regionalTop = R.string.regional_top
    val nearMe = R.string.near_me
}
