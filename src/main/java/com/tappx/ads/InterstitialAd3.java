package com.tappx.ads;

import android.app.Activity;

/**
 * A full-screen ad from a mediated network.
 */
public interface InterstitialAd3 {
    void load(Activity activity, String adUnitId, InterstitialListener listener);

    void show();

    void destroy();

    /**
     * Told of the ad's load and display events.
     */
    interface InterstitialListener {
        void onLoaded(InterstitialAd3 ad);

        void onLoadFailed(InterstitialAd3 ad);

        void onFailed(InterstitialAd3 ad);

        void onOpened(InterstitialAd3 ad);

        void onClicked(InterstitialAd3 ad);

        void onClosed(InterstitialAd3 ad);
    }
}
