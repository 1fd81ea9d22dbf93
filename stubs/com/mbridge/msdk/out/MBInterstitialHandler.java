// Stand-in for the Mintegral SDK's interstitial handler (not served here): it never loads an ad;
// only the listener set on it is kept.
package com.mbridge.msdk.out;

public class MBInterstitialHandler {
    private InterstitialListener listener;

    /**
     * The listener is only kept and never called, unlike the real handler.
     */
    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }
}
