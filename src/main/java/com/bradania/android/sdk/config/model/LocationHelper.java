/*
 * Location settings that apply only to the apps listed in appIds. Each getter returns the
 * configured value only when it is set and this package is listed. Otherwise it returns a fixed
 * fallback, so callers never receive null.
 */
package com.bradania.android.sdk.config.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocationHelper {
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("minValidAccuracy")
    @Expose
    private Integer minValidAccuracy;
    @SerializedName("maxValidTimeMs")
    @Expose
    private Integer maxValidTimeMs;
    @SerializedName("appIds")
    @Expose
    private List<String> appIds;

    public List<String> getAppIds() {
        return appIds;
    }

    public int getMinValidAccuracy(Context c) {
        // Example: minValidAccuracy=50 with this app listed gives 50. The same value with the app
        // missing from appIds gives 100.
        return minValidAccuracy != null && isForThisApp(c) ? minValidAccuracy : 100;
    }

    /**
     * Null or empty appIds match nothing, so every getter then returns its fallback.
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
     * Declared as Integer but never null here; the fallback is 60000.
     */
    public Integer getMaxValidTimeMs(Context c) {
        return maxValidTimeMs != null && isForThisApp(c) ? maxValidTimeMs : 60000;
    }

    public String getType(Context c) {
        // Falls back to "SC_MAIN".
        return type != null && isForThisApp(c) ? type : "SC_MAIN";
    }

    /**
     * Leaves out appIds.
     */
    @Override
    public String toString() {
        return "LocationHelper{" +
                "minValidAccuracy=" + minValidAccuracy +
                ", maxValidTimeMs=" + maxValidTimeMs +
                ", type='" + type + '\'' +
                '}';
    }
}
