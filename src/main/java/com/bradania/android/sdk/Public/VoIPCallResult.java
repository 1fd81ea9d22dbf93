/*
 * Mutable record of one call, filled by setters as the call proceeds and read back only through
 * toString.
 */
package com.bradania.android.sdk.Public;

/**
 * Result of one test call: SIP setup time, the RTP quality of both directions, state and errors.
 */
public class VoIPCallResult {

    public enum VoIPCallResultState {
        OK, ERROR, TIMEOUT
    }

    private int id;
    /**
     * Stays -1 until setCallSetupTime is called, so -1 in the text means no setup time was
     * recorded.
     */
    private long callSetupTime = -1;
    private RtpResult downloadRtpResult;
    private RtpResult uploadRtpResult;
    /**
     * Null until setResultState is called.
     */
    private VoIPCallResultState resultState;
    private String errorMessages = "";

    public void setId(int id) {
        this.id = id;
    }

    public void setCallSetupTime(long callSetupTime) {
        this.callSetupTime = callSetupTime;
    }

    public void setDownloadRtpResult(RtpResult downloadRtpResult) {
        this.downloadRtpResult = downloadRtpResult;
    }

    public void setUploadRtpResult(RtpResult uploadRtpResult) {
        this.uploadRtpResult = uploadRtpResult;
    }

    public void setResultState(VoIPCallResultState resultState) {
        this.resultState = resultState;
    }

    public void appendErrorMessages(String message) {
        // Messages are joined with no separator: appending "a" then "b" gives "ab", so callers add
        // their own delimiter.
        this.errorMessages += message;
    }

    @Override
    public String toString() {
        return "VoIPCallResult{id=" + id + ", callSetupTime=" + callSetupTime + ", resultState=" + resultState
                + ", download=" + downloadRtpResult + ", upload=" + uploadRtpResult
                + ", errorMessages='" + errorMessages + "'}";
    }
}
