// Stand-in for Google Mobile Ads' AdLoadCallback (play-services-ads does not resolve here): told
// how one full-screen ad load ended.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
