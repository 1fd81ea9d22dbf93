/*
 * Aims a debug command at particular apps and devices. The app check needs the package name to
 * appear in appIds. The device check treats a missing or empty uniqueIds list as matching every
 * device, and otherwise compares each entry with the unique id from SettingsStore.
 */
package com.bradania.android.sdk.config.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bradania.android.sdk.diagnostics.SettingsStore;

import java.util.Arrays;
import java.util.List;

public class DebugCommand {
    @SerializedName("appIds")
    @Expose
    private List<String> appIds = null;

    @SerializedName("uniqueIds")
    @Expose
    private List<String> uniqueIds = null;

    public List<String> getAppIds() {
        return appIds;
    }

    public List<String> getUniqueIds() {
        return uniqueIds;
    }

    /**
     * Null or empty appIds match no app. Null entries are skipped, and matching is exact and
     * case-sensitive.
     */
    public boolean isForThisApp(Context c) {
        if (getAppIds() == null || getAppIds().isEmpty()) {
            return false;
        }

        final String appName = c.getApplicationContext().getPackageName();
        for(String appID: getAppIds()) {
            if (appID != null) {
                if (appID.contentEquals(appName))
                    return true;
            }
        }
        return false;
    }

    /**
     * Unlike the app check, an absent or empty list means the command targets all devices.
     */
    public boolean isForThisDevice(Context c) {
        if (getUniqueIds() == null || getUniqueIds().isEmpty()) {
            return true;
        }

        final String uniqueID = SettingsStore.getInstance(c).getUniqueId();
        for(String id: getUniqueIds()) {
            if (id != null) {
                if (id.contentEquals(uniqueID))
                    return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "DebugCmd{" +
                "appIds=" + Arrays.toString(new List[]{appIds}) +
                ", uniqueIds=" + Arrays.toString(new List[]{uniqueIds}) +
                '}';
    }
}
