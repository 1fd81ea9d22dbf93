/*
 * Plays a VAST video ad in the activity passed to render. Render checks for a connected network,
 * parses the media file, builds the player and registers listeners so completion, skip and timeout
 * finish the activity, while playback start marks the impression. Pause and resume forward to the
 * player, and setVideoFeatures fixes the player's controls.
 */
package io.display.sdk.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;

import io.display.sdk.Controller;
import io.display.sdk.DioActivity;
import io.display.sdk.DioGenericActivity;
import io.display.sdk.DioGenericActivity$4;
import io.display.sdk.ads.components.VideoPlayer;
import io.display.sdk.ads.supers.InterstitialAdInterface;
import io.display.sdk.ads.supers.VastAd;
import io.display.sdk.exceptions.DioSdkInternalException;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * AdUnit for Interstitial type ad
 */
public class VastInterstitialAd extends VastAd implements InterstitialAdInterface {
    public VastInterstitialAd(String placementId, JSONObject data, JSONObject clientData) {
        super(placementId, data, clientData);
    }

    @Override
    public void activityPaused() {
        PowerManager powerManager = (PowerManager) this.context.get().getSystemService(Context.POWER_SERVICE);
        // Before API 20 the screen state comes from isScreenOn, from then on from isInteractive.
        boolean isScreenOn = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isScreenOn() : powerManager.isInteractive();

        if (player != null) {
            // A pause with the screen still on only pauses playback; a pause caused by the screen
            // turning off closes the ad.
            if (isScreenOn) {
                player.pause();
            } else {
                close();
            }
        }
    }

    @Override
    public void activityResumed() {
        if (player != null) {
            player.resume();
        }
    }

    @Override
    public void render(Context context) {
        Controller controller = Controller.getInstance();
        NetworkInfo activeNetworkInfo;
        // The network counts only when the controller is initialized and the active network is
        // connected; the assignment inside the condition avoids a second lookup.
        boolean hasNetwork = controller.initialized
                && (activeNetworkInfo = ((ConnectivityManager) controller.context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()) != null
                && activeNetworkInfo.isConnected();

        // With no network the activity reached through errorListener is finished before any state
        // here is set.
        if (!hasNetwork) {
            ((DioGenericActivity$4) errorListener).this$0.finish();
            return;
        }

        this.context = new WeakReference<>(context);
        activity = (DioActivity) context;

        try {
            parseMediaFile();
            renderAdComponents();
            activity.orientationLocked = false;
            // Completion notifies the event listener first, then finishes the activity 1.5 seconds
            // later on a new Handler.
            player.onCompletionListeners.add(new VideoPlayer.OnCompletionListener() {
                @Override
                public void onComplete() {
                    if (eventListener != null) {
                        eventListener.onAdCompleted(VastInterstitialAd.this);
                    }
                    Runnable postDelayed = new Runnable() {
                        @Override
                        public void run() {
                            // The activity may be gone by the time the delayed runnable runs.
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    };
                    new Handler().postDelayed(postDelayed, 1500);
                }
            });

            player.onSkipListeners.add(new VideoPlayer.OnSkipListener() {
                @Override
                public void onSkip() {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });

            View view = player.layout;
            view.setBackgroundColor(Color.BLACK);
            activity.setContentView(view);

            // A timeout of 5, in the player's units, ends the ad through the listener below.
            player.timeout = 5;

            player.onTimeoutListeners.add(new VideoPlayer.OnTimeoutListener() {
                @Override
                public void onTimeout() {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
            // The impression is counted when playback starts, not when the view is shown.
            player.onStartListeners.add(new VideoPlayer.OnStartListener() {
                @Override
                public void onStart() {
                    markImpressed();
                }
            });

            DioGenericActivity.OnRestartListener listener = new DioGenericActivity.OnRestartListener() {
            };
            activity.onRestartListener = listener;
            triggerOmLoadedEvent();
            // Listeners and timeout are all in place before playback begins.
            player.start(Uri.parse(url), duration);
        } catch (DioSdkInternalException e) {
            e.printStackTrace();
            // A parse or render failure finishes the error listener's activity if one is set.
            if (errorListener != null) {
                ((DioGenericActivity$4) errorListener).this$0.finish();
            }
        }
    }

    @Override
    public void setVideoFeatures() {
        // Only the mute default comes from the ad data, false when absent; sound control, timer,
        // skipping and continuous play are always on.
        player.features.put("defaultMute", data.optBoolean("defaultMute", false));
        player.features.put("soundControl", Boolean.TRUE);
        player.features.put("showTimer", Boolean.TRUE);
        player.features.put("skippable", Boolean.TRUE);
        player.features.put("continuous", Boolean.TRUE);
    }
}
