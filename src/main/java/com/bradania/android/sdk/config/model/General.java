/*
 * Per-app and per-country switches from the general settings section, each kept as a list of ids.
 * Every lookup scans its list in order. A null or empty list gives a fixed answer: false for the
 * app checks, null for the wakeup interval, but true for the country check.
 */
package com.bradania.android.sdk.config.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class General {
    @SerializedName("alarmWakeupIntervalPerApp")
    @Expose
    private List<AlarmWakeupIntervalPerApp> alarmWakeupIntervalPerApp = null;

    @SerializedName("passiveDisabledPerApp")
    @Expose
    private List<String> passiveDisabledPerApp = null;

    @SerializedName("configDisabledPerApp")
    @Expose
    private List<String> configDisabledPerApp = null;

    @SerializedName("optionalLocationCountries")
    @Expose
    private List<String> optionalLocationCountries = null;

    @SerializedName("optionalLocationPerApp")
    @Expose
    private List<String> optionalLocationPerApp = null;

    /**
     * appId must be non-null, because contentEquals is called on it. Null list entries are
     * skipped.
     */
    public boolean isOptionalLocationApp(String appId) {
        if (optionalLocationPerApp == null || optionalLocationPerApp.isEmpty()) {
            return false;
        }

        for (String id: optionalLocationPerApp) {
            if (id != null && appId.contentEquals(id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Case-insensitive, so "de" matches "DE". An absent or empty list allows every country.
     * countryIso must be non-null; null entries just fail to match.
     */
    public boolean isOptionalLocationCountry(String countryIso) {
        if (optionalLocationCountries == null || optionalLocationCountries.isEmpty()) {
            return true;
        }

        for (String id: optionalLocationCountries) {
            if (countryIso.equalsIgnoreCase(id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Exact, case-sensitive match. An absent list disables nothing.
     */
    public boolean isConfigDisabled(String appId) {
        if (configDisabledPerApp == null || configDisabledPerApp.isEmpty()) {
            return false;
        }

        for (String id: configDisabledPerApp) {
            if (id != null && appId.contentEquals(id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same matching rules as isConfigDisabled, applied to the passive list.
     */
    public boolean isPassiveDisabled(String appId) {
        if (passiveDisabledPerApp == null || passiveDisabledPerApp.isEmpty()) {
            return false;
        }

        for (String id: passiveDisabledPerApp) {
            if (id != null && appId.contentEquals(id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first entry whose app id matches. Null entries and entries without an id are
     * skipped.
     */
    public AlarmWakeupIntervalPerApp getAlarmWakeupInterval(String appId) {
        if (alarmWakeupIntervalPerApp == null || alarmWakeupIntervalPerApp.isEmpty()) {
            return null;
        }

        for (AlarmWakeupIntervalPerApp app : alarmWakeupIntervalPerApp) {
            if (app != null && app.getAppId() != null && appId.contentEquals(app.getAppId())) {
                return app;
            }
        }

        return null;
    }

    /**
     * Prints only the wakeup list.
     */
    @Override
    public String toString() {
        return "General{" +
                "alarmWakeupIntervalPerApp=" + alarmWakeupIntervalPerApp +
                '}';
    }
}
