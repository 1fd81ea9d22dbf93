// Stand-in for Google Mobile Ads' AdManagerInterstitialAdLoadCallback (play-services-ads does not
// resolve here): told how one GAM interstitial load ended.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class AdManagerInterstitialAdLoadCallback extends AdLoadCallback<AdManagerInterstitialAd> {
}
