// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (play-services-ads does not resolve
// here).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
