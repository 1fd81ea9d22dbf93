/*
 * Handles a skip of the ad's video. It re-enables the back button and shows the HTML container and
 * its close area, if present. It then stops the player and hides its view.
 */
package io.display.sdk.ads.supers;

import android.view.View;

import io.display.sdk.ads.components.VideoPlayer;

public class VideoSkipListenerImpl extends VideoPlayer.OnSkipListener {

    public final HtmlAd htmlAd;
    public final VideoPlayer videoPlayer;

    public VideoSkipListenerImpl(HtmlAd htmlAd, VideoPlayer videoPlayer) {
        this.htmlAd = htmlAd;
        this.videoPlayer = videoPlayer;
    }


    @Override
    public void onSkip() {
        htmlAd.activity.backButtonEnabled = true;
        htmlAd.container.rootView.setVisibility(View.VISIBLE);
        final View closeArea = htmlAd.container.closeArea;
        if (closeArea != null) {
            closeArea.setVisibility(View.VISIBLE);
        }
        // The player is stopped before its view is hidden.
        videoPlayer.stop();
        videoPlayer.playerView.setVisibility(View.GONE);
    }
}
