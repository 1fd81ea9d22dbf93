/*
 * Mutable summary of one VoIP task: the settings it ran with, the per-call results and two success
 * counters. A caller sets everything, and the values are read back only through toString.
 */
package com.bradania.android.sdk.Public;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a VoIP test task: its settings, the call results and the success counts.
 */
public class VoIPCallTaskResult {
    private int taskCallAttemptCount;
    private long taskCallDuration;
    private long taskRtpTimeout;
    private long taskSipTimeout;
    /**
     * Null until setTaskPayloadType is called.
     */
    private PayloadType taskPayloadType;
    /**
     * Both success counters are stored as given; nothing here checks them against the attempt
     * count or the list size.
     */
    private int callCompletionSuccessCount;
    private int callSetupSuccessCount;
    /**
     * Starts as an empty list, so toString prints [] when no calls were recorded.
     */
    private List<VoIPCallResult> callResultList = new ArrayList<>();

    public void setTaskCallAttemptCount(int taskCallAttemptCount) {
        this.taskCallAttemptCount = taskCallAttemptCount;
    }

    public void setTaskCallDuration(long taskCallDuration) {
        this.taskCallDuration = taskCallDuration;
    }

    public void setTaskRtpTimeout(long taskRtpTimeout) {
        this.taskRtpTimeout = taskRtpTimeout;
    }

    public void setTaskSipTimeout(long taskSipTimeout) {
        this.taskSipTimeout = taskSipTimeout;
    }

    public void setTaskPayloadType(PayloadType taskPayloadType) {
        this.taskPayloadType = taskPayloadType;
    }

    public void setCallCompletionSuccessCount(int callCompletionSuccessCount) {
        this.callCompletionSuccessCount = callCompletionSuccessCount;
    }

    public void setCallSetupSuccessCount(int callSetupSuccessCount) {
        this.callSetupSuccessCount = callSetupSuccessCount;
    }

    public void setCallResultList(List<VoIPCallResult> callResultList) {
        // Stores the caller's list itself, replacing the initial empty one. Later changes to that
        // list show up here, and a null list prints as null.
        this.callResultList = callResultList;
    }

    @Override
    public String toString() {
        return "VoIPCallTaskResult{attempts=" + taskCallAttemptCount + ", callDuration=" + taskCallDuration
                + ", rtpTimeout=" + taskRtpTimeout + ", sipTimeout=" + taskSipTimeout + ", payloadType=" + taskPayloadType
                + ", setupSuccess=" + callSetupSuccessCount + ", completionSuccess=" + callCompletionSuccessCount
                + ", calls=" + callResultList + '}';
    }
}
