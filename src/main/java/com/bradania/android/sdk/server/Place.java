/*
 * Maps the JSON keys country and city to read-only strings for a TargetInfo location. Either
 * getter returns null when its key is absent.
 */
package com.bradania.android.sdk.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Place {

    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("city")
    @Expose
    private String city;

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

}
