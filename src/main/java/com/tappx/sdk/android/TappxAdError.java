/*
 * Load failure reasons passed to the listener's onRewardedVideoLoadFailed.
 */
package com.tappx.sdk.android;

/**
 * Why an ad could not be loaded, as the app is told.
 */
public enum TappxAdError {
    NO_FILL,
    NETWORK_ERROR,
    SERVER_ERROR,
    DEVELOPER_ERROR,
    INTERNAL_ERROR
}
