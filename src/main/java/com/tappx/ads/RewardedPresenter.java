/*
 * Marker interface whose nested CloseCallback lists the five playback events that a shown rewarded
 * ad reports.
 */
package com.tappx.ads;

/**
 * Presents a rewarded video ad in its activity.
 */
public interface RewardedPresenter {

    /**
     * Told of the playback of a shown rewarded ad.
     */
    interface CloseCallback {
        void onStarted();

        void onPaused();

        void onCompleted();

        void onRewarded();

        void onClosed();
    }
}
