// Stand-in for the Mintegral SDK's banner view (not served here): it never loads an ad; only the
// listener set on it is kept.
package com.mbridge.msdk.out;

public class MBBannerView {
    private BannerAdListener listener;

    /**
     * The listener is only kept and never called, unlike the real banner view.
     */
    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }
}
