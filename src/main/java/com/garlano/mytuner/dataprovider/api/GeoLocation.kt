/*
 * Gson target for a geolocation reply, which adds snake_case JSON fields on top of ApiResponse.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

class GeoLocation : ApiResponse() {

    @SerializedName(value = "country_code")
    var countryCode: String? = null

    /**
     * Latitude and longitude read 0.0 when the reply leaves them out.
     */
    @SerializedName(value = "latitude")
    var latitude: Double = 0.0

    @SerializedName(value = "longitude")
    var longitude: Double = 0.0

    /**
     * Stays an empty array, not null, when the key is absent.
     */
    @SerializedName(value = "geolocation_codes")
    var geolocationCodes: Array<String> = emptyArray()

}
