// Stand-in for Google Mobile Ads' mediation MediationInterstitialAdCallback (not served here).
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialAdCallback extends MediationAdCallback {
}
