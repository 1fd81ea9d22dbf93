// Stand-in for Amazon's ad SDK utility (not served): builds the extras bundle of an AdMob
// interstitial request for one Amazon slot.
package com.amazon.device.ads;

import android.os.Bundle;

public final class DTBAdUtil {
    private DTBAdUtil() {
    }

    public static Bundle createAdMobInterstitialRequestBundle(String slotId) {
        Bundle bundle = new Bundle();
        bundle.putString("slot_id", slotId);
        return bundle;
    }
}
