/*
 * Public fields that Config.findLaunchJob checks against the app's package name. An appIds entry
 * of "<FREE>" matches any app, but only under the default config.
 */
package com.bradania.android.sdk.config.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LaunchJob {
    @SerializedName("appIds")
    @Expose
    public List<String> appIds = null;

    @SerializedName("launchMode")
    @Expose
    public String launchMode = null;

    @SerializedName("commands")
    @Expose
    public List<Command> commands = null;
}
