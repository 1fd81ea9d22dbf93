/*
 * Top-level Gson model of the settings block: each JSON key maps to one section object, and the
 * getters return those objects as parsed. Nothing gets a default here. Callers must check each
 * section for null before reaching into it, and per-value defaults live in the getters of the
 * section classes.
 */
package com.bradania.android.sdk.config.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holds the settings sections; any section is null when the JSON omits it.
 */
public class Settings {
    @SerializedName("passiveMeasurement")
    @Expose
    private PassiveMeasurement passiveMeasurement;

    /**
     * Read from the JSON key getServers, although the field and getter are named serverConfig;
     * toString prints it under the JSON name.
     */
    @SerializedName("getServers")
    @Expose
    private GetServers serverConfig;

    @SerializedName("locationHelper")
    @Expose
    private LocationHelper locationHelper;

    @SerializedName("sendingResults")
    @Expose
    private SendingResults sendingResults;

    @SerializedName("debug")
    @Expose
    private Debug debug;

    /**
     * Boxed, so null means the JSON gave no value.
     */
    @SerializedName("foregroundModeInterval")
    @Expose
    private Integer foregroundModeInterval;

    @SerializedName("general")
    @Expose
    private General general;

    @SerializedName("passiveSettings")
    @Expose
    private PassiveSettings passiveSettings;

    @SerializedName("timeouts")
    @Expose
    private Timeouts timeouts;

    @SerializedName("networkSettings")
    @Expose
    private NetworkSettings networkSettings;

    @SerializedName("batteryLimits")
    @Expose
    private BatteryLimits batteryLimits;

    @SerializedName("country")
    @Expose
    private Country country;

    public PassiveSettings getPassiveSettings() {
        return passiveSettings;
    }

    public Timeouts getTimeouts() {
        return timeouts;
    }

    public NetworkSettings getNetworkSettings() {
        return networkSettings;
    }

    public BatteryLimits getBatteryLimits() {
        return batteryLimits;
    }

    public Country getCountry() {
        return country;
    }

    public PassiveMeasurement getPassiveMeasurement() {
        return passiveMeasurement;
    }

    public GetServers getServerConfig() {
        return serverConfig;
    }

    public LocationHelper getLocationHelper() {
        return locationHelper;
    }

    public SendingResults getSendingResults() {
        return sendingResults;
    }

    public Debug getDebug() {
        return debug;
    }

    public Integer getForegroundModeInterval() {
        return foregroundModeInterval;
    }

    public General getGeneral() {
        return general;
    }

    /**
     * Besides General, the passiveSettings, timeouts, networkSettings, batteryLimits and country
     * sections are also not printed. Each printed section appears through its own toString, and an
     * absent one appears as "null".
     */
    @Override
    public String toString() {
        // General is left out of this string.
        return "Settings{" +
                "passiveMeasurement=" + passiveMeasurement +
                ", getServers=" + serverConfig +
                ", locationHelper=" + locationHelper +
                ", sendingResults=" + sendingResults +
                ", foregroundModeInterval=" + foregroundModeInterval +
                ", debug=" + debug +
                '}';
    }
}
