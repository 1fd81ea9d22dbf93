/*
 * A listener for a VoIP test that gets progress percentages, then either a result or a fatal error
 * message.
 */
package com.bradania.android.sdk.Public;

/**
 * Receives the progress and the outcome of a VoIP test.
 */
public interface IVoIPTestListener {
    void onProgress(int percent);

    void onResult(VoIPCallTaskResult result);

    void onFatalError(String message);
}
