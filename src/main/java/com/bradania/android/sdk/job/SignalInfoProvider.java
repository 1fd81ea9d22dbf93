/*
 * A process-wide singleton that turns the mobile traffic byte counters into a rate. Each reading
 * is compared with the one taken on the previous call for the same direction. Download and upload
 * keep separate baselines, and each call moves its baseline forward.
 */
package com.bradania.android.sdk.job;

import android.net.TrafficStats;

/**
 * Current mobile throughput in Mbit/s, from the traffic counters between two calls. A score is -1
 * until a previous sample exists.
 */
public class SignalInfoProvider {
    private static SignalInfoProvider instance;

    /**
     * -1 marks that no reading exists yet, so the first call of each direction only sets the
     * baseline.
     */
    private long lastRxBytes = -1;
    private long lastRxTime;
    private long lastTxBytes = -1;
    private long lastTxTime;

    public static synchronized SignalInfoProvider getInstance() {
        if (instance == null) {
            instance = new SignalInfoProvider();
        }
        return instance;
    }

    public synchronized double getDownloadScore() {
        long bytes = TrafficStats.getMobileRxBytes();
        long now = System.currentTimeMillis();
        double score = rate(lastRxBytes, lastRxTime, bytes, now);
        lastRxBytes = bytes;
        lastRxTime = now;
        return score;
    }

    public synchronized double getUploadScore() {
        long bytes = TrafficStats.getMobileTxBytes();
        long now = System.currentTimeMillis();
        double score = rate(lastTxBytes, lastTxTime, bytes, now);
        lastTxBytes = bytes;
        lastTxTime = now;
        return score;
    }

    private static double rate(long lastBytes, long lastTime, long bytes, long now) {
        // Also returns -1 when the counter went backwards or the clock did not advance, which
        // avoids a negative rate or a division by zero.
        if (lastBytes < 0 || bytes < lastBytes || now <= lastTime) {
            return -1;
        }
        // Bytes times 8, divided by 1000 and then by milliseconds, gives Mbit/s: 1,250,000 bytes
        // in 1000 ms gives 10,000,000 / 1000 / 1000 = 10.
        return (bytes - lastBytes) * 8.0 / 1000.0 / (now - lastTime);
    }
}
