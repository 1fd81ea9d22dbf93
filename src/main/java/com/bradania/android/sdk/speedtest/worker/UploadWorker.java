/*
 * The contract the upload phase drives: readiness is set once, then the byte count and finished
 * state are polled while sampling. requestRetry and finishUpload do nothing unless an uploader
 * overrides them.
 */
package com.bradania.android.sdk.speedtest.worker;

/**
 * An upload thread of the speed test. The HTTP, SSE and WebSocket uploaders name their state
 * under two sets of names; each default reads the other name, so every uploader answers both.
 */
public interface UploadWorker extends Runnable {
    void setReady(boolean ready);

    boolean isStarted();

    /**
     * An uploader overrides one method of each pair, and the other default then forwards to it.
     */
    default boolean isFinished() {
        return isStopped();
    }

    default boolean isStopped() {
        return isFinished();
    }

    default long getBytesUploaded() {
        return getBytesLoaded();
    }

    default long getBytesLoaded() {
        return getBytesUploaded();
    }

    /** Asks the uploader to start its upload again. */
    default void requestRetry() {
    }

    /** Ends the upload. */
    default void finishUpload() {
    }
}
