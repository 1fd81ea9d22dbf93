/*
 * Runs when the ad's video finishes playing. It re-enables the back button and shows the HTML
 * container and its close area, if one exists. It then hides the player view.
 */
package io.display.sdk.ads.supers;

import android.view.View;

import io.display.sdk.ads.components.VideoPlayer;

public class VideoCompletionListenerImpl extends VideoPlayer.OnCompletionListener {

    public final HtmlAd htmlAd;
    public final VideoPlayer videoPlayer;

    public VideoCompletionListenerImpl(HtmlAd htmlAd, VideoPlayer videoPlayer) {
        this.htmlAd = htmlAd;
        this.videoPlayer = videoPlayer;
    }


    @Override
    public void onComplete() {
        htmlAd.activity.backButtonEnabled = true;
        htmlAd.container.rootView.setVisibility(View.VISIBLE);
        final View closeArea = htmlAd.container.closeArea;
        // closeArea stays null when showAd had no layout to build it in.
        if (closeArea != null) {
            closeArea.setVisibility(View.VISIBLE);
        }
        videoPlayer.playerView.setVisibility(View.GONE);
    }
}
