/*
 * Server URL entry tied to a list of app ids. getUrlForApp hands out the URL only when the running
 * app's package name is in appIds, and null otherwise.
 */
package com.bradania.android.sdk.config.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetServers {
    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("appIds")
    @Expose
    private List<String> appIds;

    public String getUrlForApp(Context c) {
        return isForThisApp(c) ? url : null;
    }

    public List<String> getAppIds() {
        return appIds;
    }

    /**
     * Null or empty appIds match nothing, so the URL is withheld. Matching is exact, and null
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

    @Override
    public String toString() {
        return "GetServers{" +
                "url='" + url + '\'' +
                ", appIds=" + appIds +
                '}';
    }
}
