/*
 * Handles a video playback error the same way as completion. It re-enables the back button and
 * shows the HTML container and its close area, if present. The player view is hidden, and the
 * error codes and message are ignored.
 */
package io.display.sdk.ads.supers;

import android.view.View;

import io.display.sdk.ads.components.VideoPlayer;

public class VideoErrorListenerImpl extends VideoPlayer.OnErrorListener {

    public final HtmlAd htmlAd;
    public final VideoPlayer videoPlayer;

    public VideoErrorListenerImpl(HtmlAd htmlAd, VideoPlayer videoPlayer) {
        this.htmlAd = htmlAd;
        this.videoPlayer = videoPlayer;
    }


    @Override
    public void onError(final int what, final int extra, final String message) {
        htmlAd.activity.backButtonEnabled = true;
        htmlAd.container.rootView.setVisibility(View.VISIBLE);
        final View closeArea = htmlAd.container.closeArea;
        if (closeArea != null) {
            closeArea.setVisibility(View.VISIBLE);
        }
        videoPlayer.playerView.setVisibility(View.GONE);
    }
}
