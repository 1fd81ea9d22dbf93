/*
 * Passive-measurement tuning that, like LocationHelper, applies only to apps named in appIds.
 * Private values are read through getters that take a Context. Each returns the stored value when
 * it is set and this package is listed, and otherwise a default (30, 540 or 1), or null for the
 * two collection times. Public fields such as maxSendLimitMB and the ping settings are read
 * directly and skip the app check.
 */
package com.bradania.android.sdk.config.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PassiveMeasurement {
    @SerializedName("maxValidLocationTime")
    @Expose
    private Integer maxValidLocationTime;
    @SerializedName("maxWorkerSessionTime")
    @Expose
    private Integer maxWorkerSessionTime;
    @SerializedName("maxWorkerSessionTimeInCharging")
    @Expose
    private Integer maxWorkerSessionTimeInCharging;
    @SerializedName("appIds")
    @Expose
    private List<String> appIds;
    @SerializedName("throughputPercentLimitForActiveTests")
    @Expose
    private Integer throughputPercentLimitForActiveTests;
    @SerializedName("throughputPercentLimitForNonActiveTests")
    @Expose
    private Integer throughputPercentLimitForNonActiveTests;
    /**
     * Public, boxed and read without the appIds check, so it may be null.
     */
    @SerializedName("maxSendLimitMB")
    @Expose
    public Integer maxSendLimitMB;
    @SerializedName("sendThroughputDetailResults")
    @Expose
    private Integer sendThroughputDetailResults;
    @SerializedName("maxCollectionTimeSec")
    @Expose
    private Integer maxCollectionTimeSec;

    @SerializedName("expectedCollectionTimeSec")
    @Expose
    private Integer expectedCollectionTimeSec;

    /**
     * Mapped from "isIndoorOutdoorDetection". It is a public Boolean that may be null and is not
     * filtered by app.
     */
    @SerializedName("isIndoorOutdoorDetection")
    @Expose
    public Boolean indoorOutdoorDetection;

    @SerializedName("isEnablePingModule")
    @Expose
    public Boolean enablePingModule;

    @SerializedName("pingHost")
    @Expose
    public String pingHost;

    @SerializedName("pingTimeout")
    @Expose
    public Long pingTimeout;

    @SerializedName("pingCount")
    @Expose
    public Integer pingCount;

    /**
     * Returns null rather than a default when the value is unset or another app is targeted, so
     * callers must handle null.
     */
    public Integer getExpectedCollectionTime(Context c) {
        return expectedCollectionTimeSec != null && isForThisApp(c) ? expectedCollectionTimeSec : null;
    }

    public List<String> getAppIds() {
        return appIds;
    }

    /**
     * Null or empty appIds match nothing, so every getter then takes its fallback or null.
     */
    private boolean isForThisApp(Context c) {
        if (getAppIds() == null || getAppIds().isEmpty()) {
            return false;
        }
        final String appName = c.getApplicationContext().getPackageName();
        for(String appID: getAppIds()) {
            if (appID != null) {
                if (appID.contentEquals(appName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public Integer getMaxCollectionTime(Context c) {
        return maxCollectionTimeSec != null && isForThisApp(c) ? maxCollectionTimeSec : null;
    }

    public int getMaxValidLocationTime(Context c) {
        return maxValidLocationTime != null && isForThisApp(c) ? maxValidLocationTime : 30;
    }

    /**
     * Both session-time getters fall back to 540. For example, a value of 300 configured only for
     * another app still yields 540 here.
     */
    public int getMaxWorkerSessionTime(Context c) {
        return maxWorkerSessionTime != null && isForThisApp(c) ? maxWorkerSessionTime : 540;
    }

    public int getMaxWorkerSessionTimeInCharging(Context c) {
        return maxWorkerSessionTimeInCharging != null && isForThisApp(c) ? maxWorkerSessionTimeInCharging : 540;
    }

    /**
     * The active and non-active limits both default to 30.
     */
    public int getThroughputPercentLimitForNonActiveTests(Context c) {
        return throughputPercentLimitForNonActiveTests != null && isForThisApp(c) ? throughputPercentLimitForNonActiveTests : 30;
    }

    public int getThroughputPercentLimitForActiveTests(Context c) {
        return throughputPercentLimitForActiveTests != null && isForThisApp(c) ? throughputPercentLimitForActiveTests : 30;
    }

    /**
     * Stored as an Integer and falls back to 1.
     */
    public int getSendThroughputDetailResults(Context c) {
        return sendThroughputDetailResults != null && isForThisApp(c) ? sendThroughputDetailResults : 1;
    }
}
