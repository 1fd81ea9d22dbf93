/*
 * Request body that uploads collected usage statistics with app and device identity, where each
 * statistic group is a list of free-form maps that Gson serialises as JSON objects.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

/**
 * userToken and every stats list may be null, and Gson by default omits null fields, so an absent
 * group sends no key.
 */
data class SyncStatsBody(

        @SerializedName("app_codename")
        val appCodename: String,
        @SerializedName("app_version")
        val appVersion: String,

        @SerializedName("device_token")
        val deviceToken: String,
        @SerializedName("user_token")
        val userToken: String?,

        @SerializedName("plays")
        val playbackStats: List<HashMap<String, Any>>?,
        @SerializedName("songs")
        val songStats: List<HashMap<String, Any>>?,
        @SerializedName("app_usage")
        val usageStats: List<HashMap<String, Any>>?,
        @SerializedName("podcasts")
        val podcastStats: List<HashMap<String, Any>>?,
        @SerializedName("volume_changes")
        val volumeChangeStats: List<HashMap<String, Any>>?)
