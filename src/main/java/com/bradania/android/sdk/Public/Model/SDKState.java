/*
 * Carries SDK state to the app; for now one long, the timestamp of the last configuration speed
 * test, stored and returned unchanged.
 */
package com.bradania.android.sdk.Public.Model;

/**
 * State of the SDK as reported to the app.
 */
public class SDKState {
    private long lastConfigSpeedTestTimestamp;

    public long getLastConfigSpeedTestTimestamp() {
        return lastConfigSpeedTestTimestamp;
    }

    public void setLastConfigSpeedTestTimestamp(long lastConfigSpeedTestTimestamp) {
        this.lastConfigSpeedTestTimestamp = lastConfigSpeedTestTimestamp;
    }
}
