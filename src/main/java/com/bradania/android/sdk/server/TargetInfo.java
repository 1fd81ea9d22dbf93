/*
 * Pairs a url string with a Place read from the nested JSON location object. Each getter returns
 * null when its key is absent.
 */
package com.bradania.android.sdk.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TargetInfo {

    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("location")
    @Expose
    private Place location;

    public String getUrl() {
        return url;
    }

    public Place getLocation() {
        return location;
    }

}
