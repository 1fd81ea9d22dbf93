/*
 * Adapts the Google Mobile Ads interstitial to the SDK's own InterstitialAd interface, so callers
 * can load, show and release it through one API. load creates a Google interstitial for the
 * activity and ad unit and attaches a listener. That listener forwards click, close, load-failure,
 * load and open events to the stored InterstitialListener, then requests an ad with a default
 * AdRequest. show acts only once the Google ad reports it is loaded, and destroy detaches both
 * listeners. Most calls into the Google library are wrapped in a catch of Throwable, so a missing
 * or incompatible library degrades to a failure instead of a crash.
 */
package com.tappx.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

public class AdMobInterstitial implements com.tappx.ads.InterstitialAd {

    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private InterstitialListener listener;

    /**
     * Probes by reflection for loadAd(AdRequest); getMethod throws rather than returning null, so
     * any Throwable, such as the class being absent at runtime, becomes false.
     */
    public static boolean isAvailable() {
        try {
            return com.google.android.gms.ads.InterstitialAd.class
                    .getMethod("loadAd", com.google.android.gms.ads.AdRequest.class)
                    != null;
        } catch (Throwable ex) {
            return false;
        }
    }

    @Override
    public void load(Activity activity, String adUnitId, InterstitialListener listener) {
        // Stored before anything can fail, so the forwarding callbacks below see this listener.
        this.listener = listener;
        try {
            interstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);
            interstitialAd.setAdUnitId(adUnitId);

            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    // Checked on every event because destroy sets the field to null while the
                    // Google ad may still exist.
                    if (AdMobInterstitial.this.listener != null) {
                        AdMobInterstitial.this.listener.onClicked(AdMobInterstitial.this);
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (AdMobInterstitial.this.listener != null) {
                        AdMobInterstitial.this.listener.onClosed(AdMobInterstitial.this);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (AdMobInterstitial.this.listener != null) {
                        AdMobInterstitial.this.listener.onFailed(AdMobInterstitial.this);
                    }
                }

                // Impressions go only to the superclass and reach no InterstitialListener method.
                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (AdMobInterstitial.this.listener != null) {
                        AdMobInterstitial.this.listener.onLoaded(AdMobInterstitial.this);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (AdMobInterstitial.this.listener != null) {
                        AdMobInterstitial.this.listener.onOpened(AdMobInterstitial.this);
                    }
                }
            });

            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        } catch (Throwable e) {
            // Any failure while building, configuring or requesting the ad is reported as a load
            // failure, through the listener passed in rather than the field.
            listener.onFailed(this);
        }
    }

    @Override
    public void show() {
        try {
            // Before onLoaded, or after destroy, this does nothing.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void destroy() {
        this.listener = null;
        try {
            if (interstitialAd != null) {
                // Detaching the Google listener stops late events from reaching this object;
                // clearing the field makes show a no-op until load runs again.
                interstitialAd.setAdListener(null);
            }
            interstitialAd = null;
        } catch (Throwable e) {
        }
    }
}
