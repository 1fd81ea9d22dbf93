// Stand-in for Google Mobile Ads' mediation MediationBannerAdCallback (not served here).
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback extends MediationAdCallback {
}
