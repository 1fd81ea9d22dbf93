/*
 * Describes one command read from JSON by Gson: a command string, connection type, count, area and
 * grid intervals, a roaming flag, and two exclusion lists. isAllowed combines the lists: a
 * matching date range blocks the command at once, and otherwise the hour ranges decide through
 * CommonUtils.isAllowedByHourRanges.
 */
package com.bradania.android.sdk.config.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.diagnostics.CommonUtils;

import java.util.ArrayList;

public class Command {
    @SerializedName("id")
    @Expose
    private String commandId;
    @SerializedName("command")
    @Expose
    private String command;
    @SerializedName("connectionType")
    @Expose
    private String connectionType;
    /**
     * Primitive, so a missing key leaves 0; the same holds for both intervals and runInRoaming
     * (false).
     */
    @SerializedName("count")
    @Expose
    private long count;
    @SerializedName("areaInterval")
    @Expose
    private long areaInterval;
    @SerializedName("gridInterval")
    @Expose
    private long gridInterval;
    @SerializedName("runInRoaming")
    @Expose
    private boolean runInRoaming;

    /**
     * Each range is compared with System.currentTimeMillis, so from and to are read as epoch
     * milliseconds.
     */
    @SerializedName("excludeDateRanges")
    @Expose
    private ArrayList<DateRange> excludeDateRanges;

    /**
     * Public, and mapped from the key "excludedHourRangesHHmm"; the from/to strings are passed to
     * CommonUtils without being parsed here.
     */
    @SerializedName("excludedHourRangesHHmm")
    @Expose
    public ArrayList<TimeRange> excludedHourRanges;

    /**
     * Both ends of a date range are exclusive: with from=1000 and to=2000, now=1500 is blocked but
     * now=1000 or now=2000 is not. A null or empty date list goes straight to the hour check.
     */
    public Boolean isAllowed() {
        long now = System.currentTimeMillis();

        if (excludeDateRanges != null && !excludeDateRanges.isEmpty()) {
            for (DateRange dr: excludeDateRanges) {
                // Both bounds must be present, because the Long values are unboxed for the
                // comparison.
                if (now > dr.from && now < dr.to) {
                    EDebug.l("@ ConfigJobHelper::prepareGridTest()::Command skipped by date range");
                    return false;
                }
            }
        }

        return CommonUtils.isAllowedByHourRanges(excludedHourRanges);
    }

    public static class DateRange {
        @SerializedName("from")
        @Expose
        public Long from;
        @SerializedName("to")
        @Expose
        public Long to;
    }

    /**
     * The key name suggests the from/to strings use an HHmm layout, but they are not parsed in
     * this class.
     */
    public static class TimeRange {
        @SerializedName("from")
        @Expose
        public String from;
        @SerializedName("to")
        @Expose
        public String to;
    }

    public String getCommandId() {
        return commandId;
    }

    public String getCommand() {
        return command;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public long getCount() {
        return count;
    }

    public long getAreaInterval() {
        return areaInterval;
    }

    public long getGridInterval() {
        return gridInterval;
    }

    public boolean getRunInRoaming() {
        return runInRoaming;
    }

    /**
     * Leaves out both exclusion lists.
     */
    @Override
    public String toString() {
        return "Command{" +
                "id='" + commandId + '\'' +
                ", command='" + command + '\'' +
                ", connectionType='" + connectionType + '\'' +
                ", count=" + count +
                ", areaInterval=" + areaInterval +
                ", gridInterval=" + gridInterval +
                ", runInRoaming=" + runInRoaming +
                '}';
    }
}
