// Stand-in for the Vungle SDK's banner ad (not served here): it never loads, so it has no view.
package com.vungle.ads;

public class BannerAd extends BaseAd {
    public BannerView getBannerView() {
        // Always null here; the Vungle SDK returns the view once the banner loads.
        return null;
    }
}
