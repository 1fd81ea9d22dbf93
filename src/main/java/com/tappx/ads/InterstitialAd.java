/*
 * Contract for a mediated interstitial: load by ad unit id, show, and destroy. Load and display
 * events are reported to InterstitialListener, each callback receiving the ad itself.
 */
package com.tappx.ads;

import android.app.Activity;

/**
 * A full-screen ad from a mediated network.
 */
public interface InterstitialAd {
    void load(Activity activity, String adUnitId, InterstitialListener listener);

    void show();

    void destroy();

    /**
     * Told of the ad's load and display events.
     */
    interface InterstitialListener {
        void onLoaded(InterstitialAd ad);

        void onLoadFailed(InterstitialAd ad);

        void onFailed(InterstitialAd ad);

        void onOpened(InterstitialAd ad);

        void onClicked(InterstitialAd ad);

        void onClosed(InterstitialAd ad);
    }
}
