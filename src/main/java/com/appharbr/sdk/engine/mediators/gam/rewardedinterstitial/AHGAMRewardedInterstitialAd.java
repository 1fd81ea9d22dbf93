/*
 * Holds the loaded GAM RewardedInterstitialAd on the publisher's handle. The field is null until
 * the setter runs and setting null clears it, so callers must check what the getter returns.
 */
package com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

/**
 * The publisher's handle of one GAM rewarded interstitial: the loaded ad is set on it once it
 * loads and cleared when it is dismissed or fails to show.
 */
public class AHGAMRewardedInterstitialAd {
    private RewardedInterstitialAd rewardedInterstitialAd;

    @Nullable
    public RewardedInterstitialAd getRewardedInterstitialAd() {
        return rewardedInterstitialAd;
    }

    public void setRewardedInterstitialAd(@Nullable RewardedInterstitialAd rewardedInterstitialAd) {
        this.rewardedInterstitialAd = rewardedInterstitialAd;
    }
}
