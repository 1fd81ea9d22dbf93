/*
 * Lists the formats the engine verifies and tells which of them cover the whole screen.
 */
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
    CRITEO_CUSTOM_NATIVE;

    /** True for the formats shown over the whole screen: interstitials and rewarded ads. */
    public boolean isFullScreenFormat() {
        // Banners and native formats, including CRITEO_BANNER and CRITEO_CUSTOM_NATIVE, give
        // false. A new full-screen constant must be added here too.
        return this == INTERSTITIAL || this == REWARDED || this == REWARDED_INTERSTITIAL
                || this == CRITEO_INTERSTITIAL || this == CRITEO_REWARDED;
    }
}
