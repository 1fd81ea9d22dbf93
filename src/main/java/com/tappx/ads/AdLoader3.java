/*
 * Base for loaders that load one response item and later show it. load records the request and
 * then defers to loadInternal. show starts playback and reports through the PlaybackCallback.
 * cancel and destroy both end in release. A LoadHandler decides through canHandle which requests a
 * loader type takes, and creates the loader.
 */
package com.tappx.ads;

import android.content.Context;

/**
 * Loads and shows one item of an ad response. Subclasses do the loading; this keeps the request,
 * the event dispatcher and the playback callback.
 */
public abstract class AdLoader3 {
    private final EventDispatcher dispatcher;
    private BaseAdRequest request;
    /**
     * Protected so that subclasses can keep the callback given to show and report playback through
     * it.
     */
    protected PlaybackCallback playbackCallback;

    public AdLoader3(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public EventDispatcher getDispatcher() {
        return dispatcher;
    }

    public BaseAdRequest getRequest() {
        return request;
    }

    public final void load(Context context, LoadCallback callback, BaseAdRequest request) {
        // Stored first so that getRequest already returns it while loadInternal runs and in any
        // callback that loadInternal triggers.
        this.request = request;
        loadInternal(context, callback, request);
    }

    public abstract void loadInternal(Context context, LoadCallback callback, BaseAdRequest request);

    public abstract void show(PlaybackCallback playbackCallback, TrackingEvent trackingEvent);

    public abstract void release();

    /**
     * Stops a load in progress; its results are no longer reported.
     */
    public void cancel() {
        release();
    }

    public void destroy() {
        release();
    }

    /**
     * Told how a load ended.
     */
    public interface LoadCallback {
        void onLoaded(AdLoader3 loader);

        void onError(AdLoader3 loader, AdError error);
    }

    /**
     * Told of playback events of a shown ad.
     */
    public interface PlaybackCallback {
        void onStart(AdLoader3 ad);

        void onClicked(AdLoader3 ad);

        void onCompleted(AdLoader3 ad);

        void onPlaybackFailed(AdLoader3 ad);

        void onClosed(AdLoader3 ad);
    }

    /**
     * Creates loaders for the requests it can handle.
     */
    public interface LoadHandler {
        boolean canHandle(BaseAdRequest request);

        AdLoader3 create();
    }
}
