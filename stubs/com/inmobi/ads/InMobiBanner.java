// Stand-in for the InMobi SDK's banner view (not served here): it never loads an ad; only the
// listener the engine swaps in is kept.
package com.inmobi.ads;

import com.inmobi.ads.listeners.BannerAdEventListener;

public class InMobiBanner {
    private BannerAdEventListener listener;

    /**
     * The listener is only kept and never called, unlike the real banner.
     */
    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }
}
