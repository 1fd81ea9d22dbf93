/*
 * Request body describing a device and the app build running on it, which Gson writes under the
 * snake_case keys in the annotations.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

/**
 * Serial number, locale and country code are nullable, and Gson by default drops null fields from
 * the JSON rather than writing null.
 */
data class RegisterDeviceBody(

        @SerializedName("serial_number")
        val serialNumber: String?,

        @SerializedName("device_type")
        val deviceType: String,

        @SerializedName("os_version")
        val osVersion: String,

        @SerializedName("locale")
        val locale: String?,

        @SerializedName("hardware_model")
        val hwModel: String,

        @SerializedName("screen_width")
        val screenWidth: Int,

        @SerializedName("screen_height")
        val screenHeight: Int,

        @SerializedName("country_code")
        val countryCode: String?,

        @SerializedName("app_codename")
        val appCodename: String,

        @SerializedName("app_version")
        val appVersion: String

)
