/*
 * Disables the hosting activity's back button while the ad's video plays. The completion, error
 * and skip listeners re-enable it.
 */
package io.display.sdk.ads.supers;

import io.display.sdk.ads.components.VideoPlayer;

public class VideoStartListenerImpl extends VideoPlayer.OnStartListener {

    public final HtmlAd htmlAd;

    public VideoStartListenerImpl(HtmlAd htmlAd) {
        this.htmlAd = htmlAd;
    }


    @Override
    public void onStart() {
        this.htmlAd.activity.backButtonEnabled = false;
    }
}
