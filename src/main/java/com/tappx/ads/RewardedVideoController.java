/*
 * Drives a rewarded video from load to playback. loadAd hands the config to the loader when the
 * device supports video. The loader answers through onAdLoaded, which keeps the loaded ad and
 * tells the PlaybackListener it is ready or has failed. show registers the playback callbacks with
 * ListenerFactory under a request id, picks an orientation, dispatches the tracking event and
 * starts the player activity with that id. Player events then reach viewListener, which forwards
 * them to the PlaybackListener while one is set, and clear unregisters the id and drops the
 * listener.
 */
package com.tappx.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

import com.tappx.sdk.android.RewardedVideoActivity;

public class RewardedVideoController implements RewardedVideoLoader.RewardedVideoEvents {

    private final Context context;
    private final RewardedVideoLoader loader;
    /**
     * Assigned on the first show and reused by later shows.
     */
    private Integer requestId = null;
    private PlaybackListener listener;
    private Ad adParams;
    private AdConfig adResponse;

    private boolean canShow() {
        return DeviceUtils.isVideoSupported(context);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public boolean show(TrackingEvent trackingEvent) {
        // Returns false until onAdLoaded has stored an ad; a failed load leaves this null.
        if (adParams != null) {
            if (requestId == null) {
                requestId = ListenerFactory.register(viewListener);
            }

            setOrientation(adParams);

            trackEvent(trackingEvent);

            RewardedVideoActivity.startVast(context, adParams, requestId);
            return true;
        }
        return false;
    }

    public void loadAd(AdConfig adResponse) {
        // On devices without video support the call returns without firing any listener event.
        if (!canShow()) {
            return;
        }

        this.adResponse = adResponse;
        loader.load(adResponse, this, context);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (ad != null) {
            adParams = ad;
            // A listener must be set before loading, because this path calls it without a null
            // check.
            listener.onReady();
        } else {
            listener.onFailed();
        }
    }

    private void setOrientation(Ad adParams) {
        boolean acceloRotationOn;
        try {
            // Reads the system auto-rotate setting; a missing value reads as 0, and any exception
            // counts as off.
            acceloRotationOn = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        } catch (Exception exception) {
            acceloRotationOn = false;
        }
        // Follow the sensor when auto-rotation is on; otherwise lock the orientation if the
        // activity requested one, or follow the activity behind

        if (acceloRotationOn) {
            adParams.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if(context instanceof Activity && ((Activity) context).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                adParams.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            adParams.setOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        }
    }

    /**
     * Registered under requestId in show; each event is forwarded only while a PlaybackListener is
     * set.
     */
    private RewardedPresenter.CloseCallback viewListener =
            new RewardedPresenter.CloseCallback() {

                @Override
                public void onCompleted() {
                    if (null != listener) {
                        listener.onCompleted();
                    }
                }

                @Override
                public void onClosed() {
                    if (null != listener) {
                        listener.onClosed();
                    }
                }

                @Override
                public void onRewarded() {
                    if (null != listener) {
                        listener.onRewarded();
                    }
                }

                @Override
                public void onStarted() {
                    if (null != listener) {
                        listener.onStarted();
                    }
                }

                @Override
                public void onPaused() {
                    if (null != listener) {
                        listener.onPaused();
                    }
                }
            };

    private void trackEvent(TrackingEvent event) {
        // Nothing is tracked before loadAd has stored a config.
        if (adResponse == null) return;

        CallbackList callbacks = adResponse.getVerification();
        // The verification callbacks are set on the ad before the empty check, so the ad receives
        // them, even a null list, on every show that has a config.
        adParams.setVerification(callbacks);

        if (callbacks == null || callbacks.isEmpty()) return;

        callbacks.dispatch(event);
    }

    public interface PlaybackListener {
        public void onFailed();

        public void onStarted();

        public void onPaused();

        void onCompleted();

        void onClosed();

        public void onReady();

        void onRewarded();
    }

    public void clear() {
        releaseRequest();
    }

    public RewardedVideoController(Context context, RewardedVideoLoader loader) {
        this.context = context;
        this.loader = loader;
    }

    private void releaseRequest() {
        if (requestId != null) {
            ListenerFactory.unregister(requestId);
            // The listener is dropped only when a request id exists; if show never ran, clear
            // leaves it in place.
            listener = null;
        }
    }
}
