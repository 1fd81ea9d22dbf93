// Stand-in for the Vungle SDK's base ad type com.vungle.ads.BaseAd (not served here): no payload
// and no creative id.
package com.vungle.ads;

import com.vungle.ads.internal.AdInternal;

public abstract class BaseAd {
    public AdInternal getAdInternal() {
        return null;
    }

    public String getCreativeId() {
        // Always null here, where the Vungle SDK gives the loaded ad's creative id.
        return null;
    }
}
