package com.bradania.android.sdk.Public;

import com.bradania.android.sdk.speedtest.worker.LogSSender;

import org.json.JSONObject;

/**
 * Represents the class by means of which the settings for the speed test are set.
 */
public final class SpeedTestOptions {

    private int downloadTimeMs = 10 * 1000;
    private int uploadTimeMs = 10 * 1000;
    private int downloadThreadsCount = 3;
    private int uploadThreadsCount = 3;
    private int downloadSampleTimeMs = 100;
    private int uploadSampleTimeMs = 100;
    private int speedLimitForAdditionalThreadsMbps = 90;
    private int additionalThreadsCount = 10;
    private int connectionTimeoutMs = 10000;
    private int speedTestType = 0;
    private boolean isValidSlidingWindow = false;
    private int downloadValidSlidingWindowTimeMs = 10 * 1000;
    private int uploadValidSlidingWindowTimeMs = 10 * 1000;
    private boolean sendResultsToBradaNia = true;


    /**
     * Returns the number of additional threads.
     *
     * @return the number of additional threads
     */
    public int getAdditionalThreadsCount() {
        return additionalThreadsCount;
    }

    /**
     * Returns the connection timeout.
     *
     * @return the connection timeout
     */
    public int getConnectionTimeoutMs() {
        return connectionTimeoutMs;
    }

    /**
     * Returns the sampling time for download.
     *
     * @return the sampling time for download
     */
    public int getDownloadSampleTimeMs() {
        // The global mode in idsA overrides the configured value: modes 0 and 4 force 100 ms, 1
        // forces 33 ms and 2 forces 50 ms; only other values use the setter's value.
        if (LogSSender.idsA == 0)
            return 100;
        else if (LogSSender.idsA == 1)
            return 33;
        else if (LogSSender.idsA == 2)
            return 50;
        else if (LogSSender.idsA == 4)
            return 100;
        else
            return downloadSampleTimeMs;
    }

    /**
     * Returns the number of download threads.
     *
     * @return the number of download threads
     */
    public int getDownloadThreadsCount() {
        return downloadThreadsCount;
    }

    /**
     * Returns the link rate time.
     *
     * @return the download time
     */
    public int getDownloadTimeMs() {
        return downloadTimeMs;
    }

    /**
     * Gets the download sliding window size
     *
     * @return sliding window size in ms
     */
    public int getDownloadValidSlidingWindowTimeMs() {
        return downloadValidSlidingWindowTimeMs;
    }

    /**
     * Serializes the stored settings, not the mode-adjusted getters, so sample times here may
     * differ from what getDownloadSampleTimeMs returns. Type and the send-results flag are not
     * included.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("DownloadTimeMs", downloadTimeMs);
            jsonObject.put("UploadTimeMs", uploadTimeMs);
            jsonObject.put("ConnectionTimeoutMs", connectionTimeoutMs);
            jsonObject.put("DownloadThreadsCount", downloadThreadsCount);
            jsonObject.put("UploadThreadsCount", uploadThreadsCount);
            jsonObject.put("DownloadSampleTimeMs", downloadSampleTimeMs);
            jsonObject.put("UploadSampleTimeMs", uploadSampleTimeMs);
            jsonObject.put("SpeedLimitForAdditionalThreadsMbps", speedLimitForAdditionalThreadsMbps);
            jsonObject.put("AdditionalThreadsCount", additionalThreadsCount);
            jsonObject.put("IsValidSlidingWindow", isValidSlidingWindow);
            jsonObject.put("DownloadValidSlidingWindowTimeMs", downloadValidSlidingWindowTimeMs);
            jsonObject.put("UploadValidSlidingWindowTimeMs", uploadValidSlidingWindowTimeMs);
        } catch (Exception e) {
            EDebug.l(e);
        }

        return jsonObject;
    }

    /**
     * Returns the speed limit.
     *
     * @return the speed limit
     */
    public int getSpeedLimitForAdditionalThreadsMbps() {
        return speedLimitForAdditionalThreadsMbps;
    }

    /**
     * Returns the type of testing.
     *
     * @return the type of testing.
     */
    public int getSpeedTestType() {
        return speedTestType;
    }

    /**
     * Returns the sampling time for upload.
     *
     * @return the sampling time for upload
     */
    public int getUploadSampleTimeMs() {
        // Same mode override as for download: 0 and 4 give 100 ms, 1 gives 33 ms, 2 gives 50 ms,
        // anything else the configured value.
        if (LogSSender.idsA == 0)
            return 100;
        else if (LogSSender.idsA == 1)
            return 33;
        else if (LogSSender.idsA == 2)
            return 50;
        else if (LogSSender.idsA == 4)
            return 100;
        else
            return uploadSampleTimeMs;
    }

    /**
     * Returns the number of upload threads.
     *
     * @return the number of upload threads.
     */
    public int getUploadThreadsCount() {
        return uploadThreadsCount;
    }

    /**
     * Returns the link rate time.
     *
     * @return the upload time
     */
    public int getUploadTimeMs() {
        return uploadTimeMs;
    }

    /**
     * Gets the upload sliding window size
     *
     * @return sliding window size in ms
     */
    public int getUploadValidSlidingWindowTimeMs() {
        return uploadValidSlidingWindowTimeMs;
    }

    public boolean isSendResultsToBradaNia() {
        return sendResultsToBradaNia;
    }

    /**
     * Checks whether the sliding window is enabled.
     *
     * @return true - the sliding window is enabled, false - otherwise.
     */
    public boolean isValidSlidingWindow() {
        return isValidSlidingWindow;
    }

    /**
     * Sets the number of extra threads.
     *
     * @param additionalThreadsCount the number of additional threads (by default, 10).
     *                               It can not be less than zero.
     */
    public void setAdditionalThreadsCount(int additionalThreadsCount) {
        // Negative values are clamped to zero.
        this.additionalThreadsCount = Math.max(additionalThreadsCount, 0);
    }


    /**
     * Sets the connection timeout.
     *
     * @param connectionTimeoutMs the time-out value to be used in milliseconds(by default, 10 seconds).
     *                            It can not be less than zero.
     */
    public void setConnectionTimeoutMs(int connectionTimeoutMs) {
        this.connectionTimeoutMs = Math.max(connectionTimeoutMs, 0);
    }


    /**
     * Sets the sampling time for download.
     *
     * @param downloadSampleTimeMs the sampling time value in milliseconds (100 ms by default). Minimum is 10.
     */
    public void setDownloadSampleTimeMs(int downloadSampleTimeMs) {
        // Values below 10 ms are raised to 10.
        this.downloadSampleTimeMs = Math.max(downloadSampleTimeMs, 10);
    }


    /**
     * Sets the number of download threads.
     *
     * @param downloadThreadsCount threads number (by default, 3). Minimum is 1.
     */
    public void setDownloadThreadsCount(int downloadThreadsCount) {
        this.downloadThreadsCount = Math.max(downloadThreadsCount, 1);
    }


    /**
     * Sets the link rate time.
     *
     * @param downloadTimeMs transfer time value in milliseconds. Minimum is 1000 ms.
     */
    public void setDownloadTimeMs(int downloadTimeMs) {
        // Values below 1000 ms are raised to 1000.
        this.downloadTimeMs = Math.max(downloadTimeMs, 1000);
    }

    public void setSendResultsToBradaNia(boolean sendResultsToBradaNia) {
        this.sendResultsToBradaNia = sendResultsToBradaNia;
    }


    /**
     * Selects interval for calculating the download speed and upload speed.
     *
     * @param downloadTimeMs sliding window time value in milliseconds for the download
     * @param uploadTimeMs   sliding window time value in milliseconds for the upload
     */
    public void setSlidingWindow(int downloadTimeMs, int uploadTimeMs) {
        // Calling this always enables the sliding window; there is no setter here that disables it
        // again.
        this.isValidSlidingWindow = true;
        // Each window is clamped to at least 1000 ms.
        this.downloadValidSlidingWindowTimeMs = Math.max(downloadTimeMs, 1000);
        this.uploadValidSlidingWindowTimeMs = Math.max(uploadTimeMs, 1000);
    }

    /**
     * Sets the speed limit.
     *
     * @param speedForAdditionalThreadsMbps speed in megabits per second
     */
    public void setSpeedLimitForAdditionalThreadsMbps(int speedForAdditionalThreadsMbps) {
        // Clamped to at least 1 Mbps.
        this.speedLimitForAdditionalThreadsMbps = Math.max(speedForAdditionalThreadsMbps, 1);
    }


    /**
     * Sets the type of testing.
     *
     * @param speedTestType the type of testing (0 - by default)
     */
    public void setSpeedTestType(int speedTestType) {
        // Stored unchecked; no range is enforced.
        this.speedTestType = speedTestType;
    }


    /**
     * Sets the sampling time for upload.
     *
     * @param uploadSampleTimeMs the sampling time value in milliseconds (100 ms by default). Minimum is 10.
     */
    public void setUploadSampleTimeMs(int uploadSampleTimeMs) {
        this.uploadSampleTimeMs = Math.max(uploadSampleTimeMs, 10);
    }


    /**
     * Sets the number of upload threads.
     *
     * @param uploadThreadsCount threads number (by default, 3). Minimum is 1.
     */
    public void setUploadThreadsCount(int uploadThreadsCount) {
        this.uploadThreadsCount = Math.max(uploadThreadsCount, 1);
    }


    /**
     * Sets the link rate time.
     *
     * @param uploadTimeMs transfer time value in milliseconds. Minimum is 1000 ms.
     */
    public void setUploadTimeMs(int uploadTimeMs) {
        this.uploadTimeMs = Math.max(uploadTimeMs, 1000);
    }


    @Override
    public String toString() {
        // The test type is labelled uploadTestType in this output although it holds speedTestType.
        return "SpeedTestOptions{" +
                "downloadTimeMs=" + downloadTimeMs +
                ", uploadTimeMs=" + uploadTimeMs +
                ", downloadThreadsCount=" + downloadThreadsCount +
                ", uploadThreadsCount=" + uploadThreadsCount +
                ", downloadSampleTimeMs=" + downloadSampleTimeMs +
                ", uploadSampleTimeMs=" + uploadSampleTimeMs +
                ", speedLimitForAdditionalThreadsMbps=" + speedLimitForAdditionalThreadsMbps +
                ", additionalThreadsCount=" + additionalThreadsCount +
                ", isValidSlidingWindow=" + isValidSlidingWindow +
                ", downloadValidSlidingWindowTimeMs=" + downloadValidSlidingWindowTimeMs +
                ", uploadValidSlidingWindowTimeMs=" + uploadValidSlidingWindowTimeMs +
                ", connectionTimeoutMs=" + connectionTimeoutMs +
                ", uploadTestType=" + speedTestType +
                '}';
    }

}
