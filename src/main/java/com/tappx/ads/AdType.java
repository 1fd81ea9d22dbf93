/*
 * Lists the two ad formats a load can ask for.
 */
package com.tappx.ads;

/**
 * Ad format requested from the server.
 */
public enum AdType {
    INTERSTITIAL,
    REWARDED_VIDEO
}
