/*
 * Holds the loaded AdManagerInterstitialAd on the publisher's GAM handle. The getter returns null
 * until setInterstitialAd runs, and passing null clears it again.
 */
package com.appharbr.sdk.engine.mediators.gam.interstitial;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

/**
 * The publisher's handle of one GAM interstitial: it is registered with AppHarbr before the ad
 * loads, and holds the loaded ad while it is verified.
 */
public class AHGamInterstitialAd {
    private AdManagerInterstitialAd interstitialAd;

    @Nullable
    public AdManagerInterstitialAd getGamInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(@Nullable AdManagerInterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }
}
