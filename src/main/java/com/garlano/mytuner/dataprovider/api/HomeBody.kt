/*
 * Request body carrying app, country, locale, user and device identifiers plus a top type, which
 * Gson writes under the snake_case keys given.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

/**
 * All six values are non-null strings, so callers must supply every field.
 */
data class HomeBody(

        @SerializedName("app_codename")
        val appCodename: String,

        @SerializedName("country_code")
        val countryCode: String,

        @SerializedName("locale")
        val locale: String,

        @SerializedName("user_token")
        val userToken: String,

        @SerializedName("device_token")
        val deviceToken: String,

        @SerializedName("top_type")
        val topType: String

)
