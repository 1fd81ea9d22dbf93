/*
 * Full-screen ad contract: load with an activity and a reference, then show and destroy. Loading,
 * clicks, closing, playback failure and completion are reported through Listener.
 */
package com.tappx.ads;

import android.app.Activity;

/**
 * A full-screen ad shown in its own activity.
 */
public interface InnerAd {
    void load(Activity activity, String reference, Listener listener);

    void show();

    void destroy();

    interface Listener {
        void onLoaded(InnerAd ad);

        void onLoadFailed(InnerAd ad);

        void onClicked(InnerAd ad);

        void onClosed(InnerAd ad);

        void onPlaybackFailed(InnerAd ad);

        void onCompleted(InnerAd ad);
    }
}
