/*
 * Holds the loaded AdMob RewardedAd on the publisher's handle. It is null until setRewardedAd
 * runs, and a setter call with null clears it.
 */
package com.appharbr.sdk.engine.mediators.admob.rewarded;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * The publisher's handle of one AdMob rewarded ad: it holds the loaded RewardedAd while its
 * verification runs.
 */
public class AHAdMobRewardedAd {
    private RewardedAd rewardedAd;

    @Nullable
    public RewardedAd getAdMobRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(@Nullable RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
}
