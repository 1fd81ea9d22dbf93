package com.tappx.ads;

import android.app.Activity;

/**
 * Interstitial that reports a failed load right away and shows nothing.
 */
public class EmptyInterstitialAd implements InterstitialAd {
    
    @Override
    public void load(Activity activity, String publisherId, InterstitialListener listener) {
        // Reports failure synchronously inside load. The listener must be non-null.
        listener.onLoadFailed(this);
    }

    /**
     * Nothing to show or release.
     */
    @Override
    public void show() {
    }

    @Override
    public void destroy() {
    }
}
