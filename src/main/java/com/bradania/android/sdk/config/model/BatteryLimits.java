/*
 * Gson model of the battery window; missing bounds fall back to 0 and 100, so a section with no
 * keys allows every level.
 */
package com.bradania.android.sdk.config.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Battery percent range in which tests may run.
 */
public class BatteryLimits {
    @SerializedName("minBattery")
    @Expose
    private Integer minBattery;

    @SerializedName("maxBattery")
    @Expose
    private Integer maxBattery;

    public int getMinBattery(Context c) {
        return minBattery != null ? minBattery : 0;
    }

    public int getMaxBattery(Context c) {
        return maxBattery != null ? maxBattery : 100;
    }
}
