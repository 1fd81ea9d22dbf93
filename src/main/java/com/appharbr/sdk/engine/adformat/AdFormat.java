package com.appharbr.sdk.engine.adformat;

/**
 * The ad formats the engine verifies.
 */
public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    REWARDED,
    REWARDED_INTERSTITIAL,
    NATIVE,
    CRITEO_BANNER,
    CRITEO_INTERSTITIAL,
    CRITEO_REWARDED,
    CRITEO_CUSTOM_NATIVE
}
