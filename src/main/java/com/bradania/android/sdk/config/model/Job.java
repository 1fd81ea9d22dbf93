/*
 * One job definition from the config JSON: target app ids, SDK versions and countries, test areas
 * as GeoCircle, areas to ignore, a grid size and the job's commands. It only holds data;
 * Config.getJobs exposes the list.
 */
package com.bradania.android.sdk.config.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Job {
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Public boxed Double, so it is null when the key is absent.
     */
    @SerializedName("hourlyFrequency")
    @Expose
    public Double hourlyFrequency;
    @SerializedName("appIds")
    @Expose
    private List<String> appIds = null;
    @SerializedName("sdkVersions")
    @Expose
    private List<String> sdkVersions = null;
    @SerializedName("countries")
    @Expose
    private List<String> countries = null;
    @SerializedName("testAreas")
    @Expose
    private List<GeoCircle> testAreas = null;
    @SerializedName("ignoreAreas")
    @Expose
    private List<IgnoreArea> ignoreAreas = null;
    /**
     * Primitive, so a missing key gives 0.
     */
    @SerializedName("gridSize")
    @Expose
    private long gridSize;
    /**
     * Deprecated and has no getter, so nothing in this class reads it.
     */
    @SerializedName("actionBufferExpireTime")
    @Expose
    @Deprecated
    private long actionBufferExpireTime = 0;
    @SerializedName("commands")
    @Expose
    private List<Command> commands = null;

    public String getId() {
        return id;
    }

    public List<GeoCircle> getTestAreas() {
        return testAreas;
    }

    public List<String> getCountries() {
        return countries;
    }

    public List<IgnoreArea> getIgnoreAreas() {
        return ignoreAreas;
    }

    public long getGridSize() {
        return gridSize;
    }

    public List<Command> getCommands() {
        return commands;
    }

    public List<String> getAppIds() {
        return appIds;
    }

    public List<String> getSdkVersions() {
        return sdkVersions;
    }
}
