/*
 * Holds the loaded AdMob InterstitialAd on the publisher's handle. The handle object is what
 * AppHarbr registers and later looks up.
 */
package com.appharbr.sdk.engine.mediators.admob.interstitial;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * The publisher's handle of one AdMob interstitial: it is registered with AppHarbr before the ad
 * loads, and its verdict and removal are asked for under it.
 */
public class AHAdMobInterstitialAd {
    /**
     * Null until setInterstitialAd runs, and null again after releaseResources.
     */
    private InterstitialAd interstitialAd;

    @Nullable
    public InterstitialAd getAdMobInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(@Nullable InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    /** Drops the loaded ad once its verification ends. */
    public void releaseResources() {
        interstitialAd = null;
    }
}
