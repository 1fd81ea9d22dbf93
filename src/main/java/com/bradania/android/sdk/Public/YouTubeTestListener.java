/*
 * Callbacks of a video test: a parsed result on success, otherwise an error text.
 */
package com.bradania.android.sdk.Public;

import com.bradania.android.sdk.Public.Model.YouTubeTestResult;

/**
 * Receives the outcome of a video test.
 */
public interface YouTubeTestListener {
    void onResult(YouTubeTestResult result);

    void onError(String message);
}
