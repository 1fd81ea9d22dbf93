// Stand-in for Google Mobile Ads' RewardedInterstitialAd (play-services-ads does not resolve
// here): a rewarded interstitial; nothing ever loads one.
package com.google.android.gms.ads.rewardedinterstitial;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;

public abstract class RewardedInterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    @NonNull
    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    @NonNull
    public String getAdUnitId() {
        // Always empty here, unlike Google Mobile Ads, which gives the unit the ad was loaded for.
        return "";
    }
}
