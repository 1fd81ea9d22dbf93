// Stand-in for the IronSource SDK's banner layout (not served here): it never loads an ad; it
// keeps its placement name and the listener set on it.
package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout {
    private final String placementName;
    private BannerListener bannerListener;

    /**
     * Takes a placement name here; the real layout is a view built from an activity and a banner
     * size.
     */
    public IronSourceBannerLayout(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }

    public BannerListener getBannerListener() {
        return bannerListener;
    }

    public void setBannerListener(BannerListener listener) {
        this.bannerListener = listener;
    }

    public void removeBannerListener() {
        this.bannerListener = null;
    }
}
