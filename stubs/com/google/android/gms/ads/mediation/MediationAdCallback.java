// Stand-in for Google Mobile Ads' mediation MediationAdCallback (not served here): events an
// adapter reports about a shown ad.
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void onAdOpened();

    void onAdClosed();

    void reportAdImpression();

    void reportAdClicked();
}
