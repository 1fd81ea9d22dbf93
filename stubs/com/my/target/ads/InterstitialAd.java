// Stand-in for the myTarget SDK (not served here): a full-screen ad that never loads.
package com.my.target.ads;

import com.my.target.common.BaseAd;
import com.my.target.common.models.IAdLoadingError;

public class InterstitialAd extends BaseAd {
    private InterstitialAdListener listener;

    public InterstitialAdListener getListener() {
        return listener;
    }

    /**
     * The listener is only kept and never called, unlike myTarget's ad.
     */
    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(IAdLoadingError error, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);
    }
}
