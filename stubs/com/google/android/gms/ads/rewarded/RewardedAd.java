// Stand-in for Google Mobile Ads (not served here): a rewarded ad; nothing ever loads one.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;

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

    /** A stand-in ad has no unit id of its own. */
    public String getAdUnitId() {
        return "";
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }
}
