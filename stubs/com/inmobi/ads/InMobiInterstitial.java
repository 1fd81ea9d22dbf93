// Stand-in for the InMobi SDK's interstitial (not served here): it never loads an ad; only the
// listener the engine swaps in is kept.
package com.inmobi.ads;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class InMobiInterstitial {
    private InterstitialAdEventListener listener;

    /**
     * The listener is only kept and never called, unlike the real interstitial.
     */
    public void setListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }
}
