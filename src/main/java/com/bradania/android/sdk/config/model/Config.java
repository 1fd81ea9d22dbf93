/*
 * Root of the configuration that Gson fills from JSON: global limits and intervals, jobs and
 * launch jobs, nested Settings, per-app mobile limits and a list under disabledGDPRApps. Lookups
 * that depend on the running app take a Context and compare its package name. findLaunchJob picks
 * the launch job for this app. The location and server lookups go through Settings and fall back
 * to fixed answers when a section is absent.
 */
package com.bradania.android.sdk.config.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bradania.android.sdk.config.ConfigLoader;

import java.util.List;

public class Config {
    @SerializedName("version")
    @Expose
    private long version;
    @SerializedName("lastModified")
    @Expose
    private long lastModified;
    @SerializedName("checkInterval")
    @Expose
    private long checkInterval;
    @SerializedName("maxMobileMB")
    @Expose
    private long maxMobileMB;
    @SerializedName("sendAdID")
    @Expose
    private boolean sendAdID = false;
    @SerializedName("jobs")
    @Expose
    private List<Job> jobs = null;
    @SerializedName("launchJobs")
    @Expose
    public List<LaunchJob> launchJobs = null;
    @SerializedName("settings")
    @Expose
    private Settings settings = null;
    /**
     * Boxed Integer, so it is null when the key is absent.
     */
    @SerializedName("minBatteryPercent")
    @Expose
    public Integer minBatteryPercent;

    @SerializedName("maxMobileMBPerApp")
    @Expose
    private List<MaxMobileMBPerApp> maxMobileMBPerApp = null;

    @SerializedName("disabledGDPRApps")
    @Expose
    public List<String> disabledGDPRApps = null;

    /**
     * Scans launch jobs in list order, and each job's appIds in order, and returns the first job
     * that names this package exactly. While ConfigLoader reports the default config, a "<FREE>"
     * id also matches, so such a job wins if it comes before one naming the app. Returns null if
     * launchJobs is null or nothing matches.
     */
    public LaunchJob findLaunchJob(Context c) {
        String appId = c.getPackageName();

        List<LaunchJob> jobs = launchJobs;
        if (jobs != null) {
            for (LaunchJob job : jobs) {
                // Each launch job needs a non-null appIds list, because it is iterated without a
                // check.
                for (String id: job.appIds) {
                    if (id != null && id.contentEquals(appId)) {
                        return job;
                    }
                    // with the default config, jobs marked "<FREE>" match any app
                    if (ConfigLoader.isDefaultConfig()
                            && "<FREE>".equals(id)) {
                        return job;
                    }
                }
            }
        }
        return null;
    }

    /**
     * If settings or its general section is missing, every country counts as optional (true).
     */
    public boolean isOptionalLocationCountry(String country) {
        if (getSettings() != null && getSettings().getGeneral() != null) {
            return getSettings().getGeneral().isOptionalLocationCountry(country);
        }
        return true;
    }

    public List<Job> getJobs() {
        return jobs;
    }

    /**
     * Calls getUrlForApp twice. Returns the URL only when server config exists and lists this app,
     * and null otherwise.
     */
    public String getServersUrl(Context c) {
        return (settings != null &&
                settings.getServerConfig() != null &&
                settings.getServerConfig().getUrlForApp(c) != null) ?
                settings.getServerConfig().getUrlForApp(c) : null;
    }

    /**
     * If the section is missing, no app is optional (false), the opposite of the country default.
     */
    public boolean isOptionalLocationApp(String appId) {
        if (getSettings() != null && getSettings().getGeneral() != null) {
            return getSettings().getGeneral().isOptionalLocationApp(appId);
        }
        return false;
    }

    public long getCheckInterval() {
        return checkInterval;
    }

    public long getMaxMobileMB() {
        return maxMobileMB;
    }

    public Settings getSettings() {
        return settings;
    }

    public List<MaxMobileMBPerApp> getMaxMobileMBPerApp() {
        return maxMobileMBPerApp;
    }

    /**
     * Leaves out launchJobs, minBatteryPercent and disabledGDPRApps.
     */
    @Override
    public String toString() {
        return "Config{" +
                "version=" + version +
                ", lastModified=" + lastModified +
                ", checkInterval=" + checkInterval +
                ", maxMobileMB=" + maxMobileMB +
                ", sendAdID=" + sendAdID +
                ", jobs=" + jobs +
                ", settings=" + settings +
                ", maxMobileMBPerApp=" + maxMobileMBPerApp +
                '}';
    }
}
