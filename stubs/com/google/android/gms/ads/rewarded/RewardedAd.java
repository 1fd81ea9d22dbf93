// Stand-in for Google Mobile Ads (not served here): a rewarded ad; nothing ever loads one.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class RewardedAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /** No ad loads here, so there is no reward to read. */
    public RewardItem getRewardItem() {
        return null;
    }
}
