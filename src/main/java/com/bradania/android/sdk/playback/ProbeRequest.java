/*
 * A plain holder with public fields and no logic. commandLine and outputTargets start as empty
 * strings and allowRoaming as false, while excludedHourRanges stays null until it is assigned.
 */
package com.bradania.android.sdk.playback;

import com.bradania.android.sdk.config.model.Command;

import java.util.ArrayList;

/**
 * One probe command to run: the command line of "<CMD>"-separated sub-commands, where its result
 * goes, and its limits.
 */
public class ProbeRequest {
    public String version;
    public String timestamp;
    public String commandId;
    public String commandLine = "";
    /** Where the result is sent, e.g. "logc". */
    public String outputTargets = "";
    public long delay;
    /** Limit for the whole command line in ms; 0 or less means none. */
    public long timeoutMs;
    public boolean allowRoaming = false;
    public int retryCount;
    public boolean persistent;
    public ArrayList<Command.TimeRange> excludedHourRanges;
}
