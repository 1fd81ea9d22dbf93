/*
 * Callbacks of a Wi-Fi speed test: one per measurement, then a summary or an error.
 */
package com.bradania.android.sdk.Public;

/**
 * Receives the measurements and the end of a Wi-Fi speed test.
 */
public interface WifiSpeedTestListener {
    void onMeasurement(int index, double mbps);

    void onComplete(double averageMbps, double maxMbps);

    void onError(String message);
}
