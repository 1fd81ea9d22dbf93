/*
 * Gson model with a single switch; wifiOnly stays false when the JSON leaves it out.
 */
package com.bradania.android.sdk.config.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Network restrictions of sending: wifiOnly keeps uploads off mobile data.
 */
public class NetworkSettings {
    @SerializedName("wifiOnly")
    @Expose
    public boolean wifiOnly = false;
}
