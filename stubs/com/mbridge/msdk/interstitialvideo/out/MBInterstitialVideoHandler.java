// Stand-in for the Mintegral SDK's interstitial video handler (not served here): it never loads an
// ad; only the listener set on it is kept.
package com.mbridge.msdk.interstitialvideo.out;

public class MBInterstitialVideoHandler {
    private InterstitialVideoListener listener;

    /**
     * The listener is only kept and never called, unlike the real handler.
     */
    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }
}
