// Stand-in for Google Mobile Ads (legacy API), which is not served: ads never fill; only what the
// tappx SDK calls.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers no fill.
     */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
        }
    }

    /**
     * Always false here, so show never has a loaded ad to display.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
