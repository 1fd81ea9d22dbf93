/*
 * An ad layer that plays one video from the video_url extra in a VideoView and shows a close
 * button only after playback ends or fails. onCreate adds the hidden button and starts playback.
 * Completion reports onCompleted(true), an error reports onFailed(false), and tapping close tells
 * the listener to finish. The other lifecycle overrides are empty, so none of them pauses or
 * releases the video.
 */
package com.tappx.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class VideoPlayerLayer extends AdLayer {
    
    private View closeButton;
    
    private final VideoView videoView;
    
    public VideoPlayerLayer(
            Context context, 
            Bundle configExtras,
            Bundle data, 
            AdLayer.Listener listener) {
        
        super(context, listener);
        videoView = new VideoView(context);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // closeButton exists only after onCreate, and this check covers a callback that
                // arrives earlier.
                if (closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }
                onCompleted(true);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                if (closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }
                onFailed(false);
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and does not go on to call the completion listener.
                return true;
            }
        });
        // The path is set here, but playback starts only in onCreate.
        videoView.setVideoPath(configExtras.getString("video_url"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        addCloseButton();
        // The button stays hidden so the viewer cannot leave before playback completes or fails.
        closeButton.setVisibility(View.GONE);
        videoView.start();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public VideoView getContentView() {
        return videoView;
    }

    private void addCloseButton() {
        closeButton = new View(getContext());
        // Converting from dp keeps the 30 dp button and its 10 dp margin the same physical size at
        // every screen density.
        int closeButtonSize = DisplayUtils.dpToPx(30f, getContext());
        int closeButtonMargin = DisplayUtils.dpToPx(10f, getContext());
        StateListDrawable states = new StateListDrawable();
        // The negated attribute matches the not-pressed state and gives the normal image; the
        // pressed state uses the pressed image.
        states.addState(new int[] { -android.R.attr.state_pressed }, CloseButtonImage.INTERSTITIAL_CLOSE_BUTTON_NORMAL.createDrawable(getContext()));
        states.addState(new int[] { android.R.attr.state_pressed }, CloseButtonImage.INTERSTITIAL_CLOSE_BUTTON_PRESSED.createDrawable(getContext()));
        closeButton.setBackgroundDrawable(states);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onFinish();
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(closeButtonSize, closeButtonSize);
        // Aligns the button to the parent's right edge at the default top position, inset by the
        // margin on every side.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(closeButtonMargin, closeButtonMargin, closeButtonMargin, closeButtonMargin);
        getLayout().addView(closeButton, params);
    }
}
