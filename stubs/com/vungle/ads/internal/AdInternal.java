// Stand-in for the Vungle SDK's internal ad state (not served here): it holds no payload.
package com.vungle.ads.internal;

public class AdInternal {
    public yb.b_2 getAdvertisement() {
        return null;
    }
}
