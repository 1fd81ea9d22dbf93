package com.appharbr.sdk.engine.listeners;

/**
 * Told when a rewarded ad is shown.
 */
public interface AHRewardedAdDisplayListener {
    void onAdDisplayed();
}
