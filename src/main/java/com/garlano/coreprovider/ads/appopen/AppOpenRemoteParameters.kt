/*
 * Turns a remote JSON string into app-open ad settings, reading each of five keys independently so
 * that one bad value only replaces that field with its DEFAULT counterpart.
 */
package com.garlano.coreprovider.ads.appopen

import org.json.JSONObject

data class AppOpenRemoteParameters(
    val isEnabledShowOnResume: Boolean,
    val showOnSplashAfterSession: Int,
    val showOnResumeAfterSession: Int,
    val multipleAds: Boolean,
    val minutesBetweenBackgroundAds: Int
) {
    companion object {
        /**
         * Values used whenever remote config is absent or a key fails to read; resume-time ads
         * stay off until enable_show_from_background says otherwise.
         */
        val DEFAULT = AppOpenRemoteParameters(
            isEnabledShowOnResume = false, // Disabled by default
            showOnSplashAfterSession = 2,
            showOnResumeAfterSession = 2,
            multipleAds = false,
            minutesBetweenBackgroundAds = 10
        )

        // Each missing or invalid field falls back to DEFAULT; unparsable JSON yields DEFAULT
        fun parse(json: String): AppOpenRemoteParameters {
            // The outer runCatching catches JSONObject construction failing on malformed input,
            // and the inner ones isolate each key; for example {"app_open_multiple":true} gives
            // DEFAULT with only multipleAds set to true.
            return runCatching {
                val jsonObject = JSONObject(json)
                AppOpenRemoteParameters(
                    isEnabledShowOnResume = runCatching { jsonObject.getBoolean("enable_show_from_background") }
                        .getOrDefault(DEFAULT.isEnabledShowOnResume),
                    showOnSplashAfterSession = runCatching { jsonObject.getInt("app_open_splash_session") }
                        .getOrDefault(DEFAULT.showOnSplashAfterSession),
                    showOnResumeAfterSession = runCatching { jsonObject.getInt("app_open_from_background_session") }
                        .getOrDefault(DEFAULT.showOnResumeAfterSession),
                    multipleAds = runCatching { jsonObject.getBoolean("app_open_multiple") }
                        .getOrDefault(DEFAULT.multipleAds),
                    minutesBetweenBackgroundAds = runCatching { jsonObject.getInt("minutes_between_background_ads") }
                        .getOrDefault(DEFAULT.minutesBetweenBackgroundAds)
                )
            }.getOrDefault(DEFAULT)
        }
    }
}
