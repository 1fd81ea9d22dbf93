/*
 * Request body for a search, carrying the terms with app, country, locale, device and user
 * identifiers, which Gson writes under snake_case keys.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is a non-null string.
 */
data class SearchBody(

        @SerializedName("app_codename")
        val appCodename: String,

        @SerializedName("search_terms")
        val searchTerms: String,

        @SerializedName("country_code")
        val countryCode: String,

        @SerializedName("locale")
        val locale: String,

        @SerializedName("device_token")
        val deviceToken: String,

        @SerializedName("user_token")
        val userToken: String

)
