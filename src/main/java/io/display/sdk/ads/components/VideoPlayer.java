/*
 * Builds a RelativeLayout holding a full-size VideoView, a title, a hidden skip button and a
 * hidden progress spinner, and connects the MediaPlayer callbacks to lists of listeners. start
 * sets the URI, shows the spinner, and schedules the skip button and a start timeout on handler.
 * When the video is prepared, the spinner is hidden and playback begins. started records that the
 * start listeners have fired and tells the timeout task that playback began. stop cancels every
 * delayed task.
 */
package io.display.sdk.ads.components;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;

/**
 * Plays an ad's video in a VideoView with a title, a loader and an optional skip button, and
 * tells its listeners of start, completion, skip, error and a start timeout.
 */
public class VideoPlayer extends Component {

    public static abstract class OnStartListener {
        public abstract void onStart();
    }

    public static abstract class OnCompletionListener {
        public abstract void onComplete();
    }

    public static abstract class OnSkipListener {
        public abstract void onSkip();
    }

    public static abstract class OnErrorListener {
        public abstract void onError(int what, int extra, String message);
    }

    public static abstract class OnTimeoutListener {
        public abstract void onTimeout();
    }

    public ArrayList<OnStartListener> onStartListeners = new ArrayList<>();
    public ArrayList<OnCompletionListener> onCompletionListeners = new ArrayList<>();
    public ArrayList<OnSkipListener> onSkipListeners = new ArrayList<>();
    public ArrayList<OnErrorListener> onErrorListeners = new ArrayList<>();
    public ArrayList<OnTimeoutListener> onTimeoutListeners = new ArrayList<>();

    public RelativeLayout layout;
    public VideoView playerView;
    public TextView titleView;
    public TextView skipButton;
    public ProgressBar loader;
    // seconds to wait for playback to start; 0 waits forever
    public int timeout;
    public boolean started;
    /**
     * Playback position in milliseconds, saved by pause and restored by resume.
     */
    public int position;
    /**
     * Created with no looper argument, so it uses the looper of the thread that builds the player;
     * the delayed skip and timeout tasks run there.
     */
    public final Handler handler = new Handler();

    public VideoPlayer(Context context) {
        layout = new RelativeLayout(context);
        playerView = new VideoView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(playerView, params);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        layout.addView(titleView);

        skipButton = new TextView(context);
        skipButton.setText("Skip");
        skipButton.setTextColor(Color.WHITE);
        skipButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(skipButton, skipParams);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy is iterated, so listeners may unregister themselves during the callback.
                for (OnSkipListener listener : new ArrayList<>(onSkipListeners)) {
                    listener.onSkip();
                }
            }
        });

        loader = new ProgressBar(context);
        loader.setVisibility(View.GONE);
        RelativeLayout.LayoutParams loaderParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        loaderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(loader, loaderParams);

        playerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The defaultMute feature, checked through the inherited isFeatureSet, sets both
                // channels to 0; otherwise both play at full volume.
                mp.setVolume(isFeatureSet("defaultMute") ? 0f : 1f, isFeatureSet("defaultMute") ? 0f : 1f);
                loader.setVisibility(View.GONE);
                playerView.start();
                // onPrepared may run more than once, for example after a new URI is set, so this
                // flag makes the start listeners fire at most once per player.
                if (!started) {
                    started = true;
                    for (OnStartListener listener : new ArrayList<>(onStartListeners)) {
                        listener.onStart();
                    }
                }
            }
        });
        playerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                for (OnCompletionListener listener : new ArrayList<>(onCompletionListeners)) {
                    listener.onComplete();
                }
            }
        });
        playerView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                for (OnErrorListener listener : new ArrayList<>(onErrorListeners)) {
                    listener.onError(what, extra, "media player error " + what + "/" + extra);
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listeners.
                return true;
            }
        });
    }

    public void onComplete(OnCompletionListener listener) {
        onCompletionListeners.add(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void showLoader() {
        loader.setVisibility(View.VISIBLE);
    }

    /**
     * Reveals the skip button after the given seconds on handler; stop cancels the reveal if it is
     * still pending.
     */
    public void showSkippableVideoAtSec(int seconds) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                skipButton.setVisibility(View.VISIBLE);
            }
        }, seconds * 1000L);
    }

    public void setVideo(File file) {
        // Sets the source only; unlike start, it neither shows the loader nor schedules anything.
        playerView.setVideoURI(Uri.fromFile(file));
    }

    /**
     * Plays the video; if it has not started after timeout seconds, the timeout listeners hear it.
     * The duration in seconds bounds the skip button.
     */
    public void start(Uri uri, int duration) {
        showLoader();
        playerView.setVideoURI(uri);
        // The skip button appears after five seconds, or sooner for short videos: duration 30
        // gives 5 s and duration 3 gives 3 s. A duration of 0 or less shows no button.
        if (isFeatureSet("skippable") && duration > 0) {
            showSkippableVideoAtSec(Math.min(5, duration));
        }
        // With timeout 10, the task runs after 10000 ms and reports a timeout only if onPrepared
        // has not yet set started.
        if (timeout > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!started) {
                        for (OnTimeoutListener listener : new ArrayList<>(onTimeoutListeners)) {
                            listener.onTimeout();
                        }
                    }
                }
            }, timeout * 1000L);
        }
    }

    /**
     * The current position is saved before pausing so resume can seek back to it.
     */
    public void pause() {
        position = playerView.getCurrentPosition();
        playerView.pause();
    }

    public void resume() {
        // Seeks before starting so playback continues where pause left it; without an earlier
        // pause, position is 0 and playback starts from the beginning.
        playerView.seekTo(position);
        playerView.start();
    }

    public void stop() {
        // Removing all callbacks drops a pending skip reveal and a pending timeout, so no timeout
        // is reported after stop.
        handler.removeCallbacksAndMessages(null);
        playerView.stopPlayback();
    }
}
