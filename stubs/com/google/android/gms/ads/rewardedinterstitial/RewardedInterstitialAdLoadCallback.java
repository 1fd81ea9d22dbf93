// Stand-in for Google Mobile Ads' RewardedInterstitialAdLoadCallback (play-services-ads does not
// resolve here): told how a rewarded interstitial load ended.
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedInterstitialAdLoadCallback extends AdLoadCallback<RewardedInterstitialAd> {
}
