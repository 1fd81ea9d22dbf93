/*
 * Contract for loaders that fetch an ad for a unit, placement and type, then report an AdResult or
 * an AdError to one listener.
 */
package com.tappx.ads;

import com.tappx.sdk.android.AdRequest;

public interface AdLoader4 {
    void setListener(Listener listener);
    void loadAd(String adUnitId, String placementId, AdType adType, AdRequest adRequest);
    void destroy();

    interface Listener {
        void onError(AdError error);
        void onLoaded(AdResult adResult);
    }
}
