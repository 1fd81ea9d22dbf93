// Stand-in for Google Mobile Ads' mediation MediationInterstitialAd (not served here).
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}
