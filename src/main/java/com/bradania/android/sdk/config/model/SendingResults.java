/*
 * Destination for sending results, limited to the listed apps. getUrl returns the URL only when
 * this package is in appIds, and null otherwise. wifiOnly is a public boxed Boolean, read without
 * the app check, and may be null.
 */
package com.bradania.android.sdk.config.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SendingResults {
    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("appIds")
    @Expose
    private List<String> appIds;

    @SerializedName("wifiOnly")
    @Expose
    public Boolean wifiOnly;

    public String getUrl(Context c) {
        return isForThisApp(c) ? url : null;
    }

    public List<String> getAppIds() {
        return appIds;
    }

    /**
     * Null or empty appIds match nothing, so getUrl then returns null. Matching is exact, and null
     * entries are skipped.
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

    /**
     * Leaves out wifiOnly.
     */
    @Override
    public String toString() {
        return "SendingResults{" +
                "url='" + url + '\'' +
                ", appIds=" + appIds +
                '}';
    }
}
