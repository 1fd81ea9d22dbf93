/*
 * Callback contract of a speed test, from the chosen server through ping, download and upload
 * progress to a result or an error message.
 */
package com.bradania.android.sdk.Public;

/**
 * Receives the phases and the outcome of a speed test.
 */
public interface SpeedTestListener {
    void onTestStarted(Server server);

    void onPing(int pingMs);

    void onDownloadProgress(float mbps);

    void onUploadProgress(float mbps);

    void onComplete(SpeedTestResult result);

    void onError(String message);

    /** Receives the server a best-server search found, or null. */
    interface GetBestServer {
        void onResult(Server server);
    }
}
