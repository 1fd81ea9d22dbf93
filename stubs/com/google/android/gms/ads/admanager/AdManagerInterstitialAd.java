// Stand-in for Google Mobile Ads' AdManagerInterstitialAd (play-services-ads does not resolve
// here): only the type the engine looks for inside a mediated ad.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public abstract class AdManagerInterstitialAd extends InterstitialAd {
}
