/*
 * Holds one geofence test action as a plain value: job id, grid index, command id and timestamp.
 * The fields are set once through the full constructor and only read afterwards.
 */
package com.bradania.android.sdk.cell;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GeofenceTestAction{

    @Expose @SerializedName("idJ")
    private String jobId;

    @Expose @SerializedName("gInd")
    private String gridIndex;

    @Expose @SerializedName("idC")
    private String commandId;

    @Expose @SerializedName("t")
    private long timestamp;

    /**
     * The no-argument constructor lets Gson create an instance before filling its fields from
     * JSON.
     */
    public GeofenceTestAction() {
    }

    public GeofenceTestAction(String jobId, String gridIndex, String commandId, long timestamp){
        this.jobId = jobId;
        this.gridIndex = gridIndex;
        this.commandId = commandId;
        this.timestamp = timestamp;
    }

    public String getJobId() {
        return jobId;
    }

    public String getGridIndex() {
        return gridIndex;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getCommandId() {
        return commandId;
    }

    @Override
    public String toString() {

        return "GeofenceTestAction{" +
                "idJob='" + jobId + '\'' +
                ", gridIndex='" + gridIndex + '\'' +
                ", idCommand='" + commandId + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
