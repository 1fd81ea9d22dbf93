/*
 * Holds the loaded GAM RewardedAd on the publisher's handle. It is null until setRewardedAd runs,
 * and a null argument clears it.
 */
package com.appharbr.sdk.engine.mediators.gam.rewarded;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * The publisher's handle of one GAM rewarded ad: it is registered with AppHarbr before the ad
 * loads, and holds the loaded ad while it is verified.
 */
public class AHGamRewardedAd {
    private RewardedAd rewardedAd;

    @Nullable
    public RewardedAd getGamRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(@Nullable RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
}
