package com.tappx.ads;

/**
 * Why an ad could not be loaded.
 */
public enum AdError {
    NETWORK_ERROR,
    DEVELOPER_ERROR,
    SERVER_ERROR,
    NO_FILL,
    UNSPECIFIED
}
