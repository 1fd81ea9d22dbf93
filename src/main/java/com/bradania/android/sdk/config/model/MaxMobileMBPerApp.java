/*
 * One entry of Config's maxMobileMBPerApp list: an app id and a boxed limit. Both are null when
 * their keys are missing from the JSON.
 */
package com.bradania.android.sdk.config.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MaxMobileMBPerApp {
    @SerializedName("appId")
    @Expose
    private String appId = null;
    @SerializedName("limit")
    @Expose
    private Long limit = null;

    public String getAppId() {
        return appId;
    }

    public Long getLimit() {
        return limit;
    }

    @Override
    public String toString() {
        return "MaxMobileMBPerApp{" +
                "appId='" + appId + '\'' +
                ", limit=" + limit +
                '}';
    }
}
