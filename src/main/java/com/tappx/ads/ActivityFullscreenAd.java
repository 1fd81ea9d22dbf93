/*
 * Adapts an InnerAd from an AdProvider to the AdLoader3 load/show contract. load stores the
 * callback, fails at once for a non-Activity context, then makes a new InnerAd and starts loading
 * it with the slot's label. innerListener sends load results to the stored LoadCallback and
 * playback events to the playbackCallback set in show. A successful load also dispatches the
 * slot's tracking event. Factory creates this loader and accepts only AdSlotSpec requests.
 */
package com.tappx.ads;

import android.app.Activity;
import android.content.Context;

public class ActivityFullscreenAd extends AdLoader3 {
    private LoadCallback loadCallback;
    private InnerAd innerAd;
    private final AdProvider factory;
    private AdSlotSpec request;

    public ActivityFullscreenAd(EventDispatcher eventDispatcher, AdProvider adProvider) {
        super(eventDispatcher);
        this.factory = adProvider;
    }

    public void load(Context context, AdLoader3.LoadCallback callback, AdSlotSpec fullscreenAdRequest) {
        this.loadCallback = callback;

        // A non-Activity context fails with DEVELOPER_ERROR before any InnerAd exists, so a later
        // show does nothing.
        if (!(context instanceof Activity)) {
            loadCallback.onError(this, AdError.DEVELOPER_ERROR);
            return;
        }

        String reference = fullscreenAdRequest.getLabel();
        // Stored before the load starts because onLoaded reads its tracking event.
        this.request = fullscreenAdRequest;
        innerAd = factory.createAd();
        innerAd.load((Activity) context, reference, innerListener);
    }

    @Override
    public void loadInternal(Context context, AdLoader3.LoadCallback callback, BaseAdRequest request) {
        // Factory.canHandle accepts only AdSlotSpec, which matches this cast.
        load(context, callback, (AdSlotSpec) request);
    }

    @Override
    public void show(PlaybackCallback playbackCallback, TrackingEvent trackingEvent) {
        // Must be set before innerAd.show so events raised during playback reach the caller.
        this.playbackCallback = playbackCallback;
        if (innerAd != null) {
            innerAd.show();
        }
    }

    @Override
    public void release() {
        if (innerAd != null) {
            innerAd.destroy();
        }
        // After release, the null checks in innerListener drop any late inner events.
        this.playbackCallback = null;
        this.loadCallback = null;
    }

    private InnerAd.Listener innerListener = new InnerAd.Listener() {
        @Override
        public void onLoaded(InnerAd innerAd) {
            if (loadCallback != null) {
                loadCallback.onLoaded(ActivityFullscreenAd.this);
            }

            // Runs even when release has cleared loadCallback; request is non-null because load
            // sets it before starting the inner load.
            getDispatcher().dispatch( request.getTrackingEvent() );
        }

        @Override
        public void onLoadFailed(InnerAd innerAd) {
            if (loadCallback != null) {
                // Every inner load failure is reported as NO_FILL.
                loadCallback.onError(ActivityFullscreenAd.this, AdError.NO_FILL);
            }
        }

        @Override
        public void onClicked(InnerAd innerAd) {
            // A local copy makes the null check and the call use the same reference.
            PlaybackCallback callback = playbackCallback;
            if (callback != null) {
                callback.onClicked(ActivityFullscreenAd.this);
            }
        }

        @Override
        public void onClosed(InnerAd innerAd) {
            PlaybackCallback callback = playbackCallback;
            if (callback != null) {
                callback.onClosed(ActivityFullscreenAd.this);
            }
        }

        @Override
        public void onPlaybackFailed(InnerAd innerAd) {
            PlaybackCallback callback = playbackCallback;
            if (callback != null) {
                callback.onPlaybackFailed(ActivityFullscreenAd.this);
            }
        }

        @Override
        public void onCompleted(InnerAd innerAd) {
            PlaybackCallback callback = playbackCallback;
            if (callback != null) {
                callback.onCompleted(ActivityFullscreenAd.this);
            }
        }
    };

    public static class Factory implements LoadHandler {
        private final EventDispatcher dispatcher;
        private final AdProvider provider;

        public Factory(EventDispatcher eventDispatcher, AdProvider adProvider) {
            this.dispatcher = eventDispatcher;
            this.provider = adProvider;
        }

        @Override
        public boolean canHandle(BaseAdRequest adRequest) {
            return adRequest instanceof AdSlotSpec;
        }

        @Override
        public AdLoader3 create() {
            return new ActivityFullscreenAd(dispatcher, provider);
        }
    }

}
