// Stand-in for Google Mobile Ads (legacy API), which is not served: ads never fill; only what the
// tappx SDK and the ad-quality engine call.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
