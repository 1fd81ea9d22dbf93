/*
 * Gson model of the passive settings. When the JSON leaves a value out, the getters return 600
 * seconds for collection time, 300 for the alternate collection time and 60 for the location wait
 * time.
 */
package com.bradania.android.sdk.config.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Settings of the passive measurement service; times are in seconds and fall back to defaults when
 * the JSON omits them.
 */
public class PassiveSettings {
    @SerializedName("collectionTime")
    @Expose
    private Integer collectionTime;

    @SerializedName("alternateCollectionTime")
    @Expose
    private Integer alternateCollectionTime;

    @SerializedName("locationWaitTime")
    @Expose
    private Integer locationWaitTime;

    /**
     * This field has no initializer, so it is null when absent. The initial values of the fields
     * below survive a missing key because Gson builds this class through its no-argument
     * constructor.
     */
    @SerializedName("passiveEnabled")
    @Expose
    public Boolean passiveEnabled;

    @SerializedName("passiveFlag")
    @Expose
    public Boolean passiveFlag = false;

    @SerializedName("sampleCount")
    @Expose
    public Integer sampleCount = 1;

    @SerializedName("customerTag")
    @Expose
    public String customerTag;

    @SerializedName("collectionInterval")
    @Expose
    public Integer collectionInterval = 60;

    public int getCollectionTime(Context c) {
        return collectionTime != null ? collectionTime : 600;
    }

    public int getAlternateCollectionTime(Context c) {
        return alternateCollectionTime != null ? alternateCollectionTime : 300;
    }

    public int getLocationWaitTime(Context c) {
        return locationWaitTime != null ? locationWaitTime : 60;
    }
}
