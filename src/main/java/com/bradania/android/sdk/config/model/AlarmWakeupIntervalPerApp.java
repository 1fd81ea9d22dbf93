/*
 * Holds one JSON entry that pairs an app id with a numeric value, filled by Gson through the
 * serialized names; General.getAlarmWakeupInterval finds entries by app id.
 */
package com.bradania.android.sdk.config.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AlarmWakeupIntervalPerApp {
    @SerializedName("appId")
    @Expose
    private String appId;
    @SerializedName("value")
    @Expose
    private Long value;

    public String getAppId() {
        return appId;
    }

    public Long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "AlarmWakeupIntervalPerApp{" +
                "appId='" + appId + '\'' +
                ", value=" + value +
                '}';
    }
}
