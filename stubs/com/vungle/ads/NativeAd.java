// Stand-in for the Vungle SDK's native ad (not served here): only the texts the engine reads, all
// empty.
package com.vungle.ads;

/**
 * Every getter gives null here; the Vungle SDK returns the loaded ad's texts and rating.
 */
public class NativeAd {
    public String getAdBodyText() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdCallToActionText() {
        return null;
    }

    public Double getAdStarRating() {
        return null;
    }

    public String getAdSponsoredText() {
        return null;
    }
}
