/*
 * Gson model of worker time limits; the getters fall back to 300 seconds normally and 600 while
 * charging when a value is missing.
 */
package com.bradania.android.sdk.config.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Time limits of the passive worker in seconds, normal and while charging, and the battery level
 * that separates them.
 */
public class Timeouts {
    @SerializedName("passiveTimeout")
    @Expose
    private Integer passiveTimeout;

    @SerializedName("chargingTimeout")
    @Expose
    private Integer chargingTimeout;

    /**
     * Stays 0 when the key is absent, because Gson keeps initializers for a class built through
     * its no-argument constructor.
     */
    @SerializedName("batteryLevel")
    @Expose
    public Integer batteryLevel = 0;

    public int getPassiveTimeout(Context c) {
        return passiveTimeout != null ? passiveTimeout : 300;
    }

    public int getChargingTimeout(Context c) {
        return chargingTimeout != null ? chargingTimeout : 600;
    }
}
