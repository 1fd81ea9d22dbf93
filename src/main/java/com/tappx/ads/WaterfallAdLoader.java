/*
 * Loads an ad by asking adapter factories, in list order, for one that can handle the request and
 * then starting its adapter. Two slots track adapters: current holds the one still loading, and
 * pending holds the one that has loaded. A success moves an adapter from current to pending and
 * cancels the adapter that was pending before. Each LoaderCallback compares itself with these
 * slots so events from replaced or cancelled adapters are dropped, and the rest reach the
 * WaterfallCallback given to setCallback.
 */
package com.tappx.ads;

import android.content.Context;

import java.util.List;

public class WaterfallAdLoader extends AdLoaderBase implements WaterfallLoader {

    private final List factories;
    private WaterfallCallback callback;

    private AdAdapter currentAdapter;
    private LoaderCallback currentCallback;

    private AdAdapter pendingAdapter;
    private LoaderCallback pendingCallback;

    public WaterfallAdLoader(List factories) {
        this.factories = factories;
    }

    @Override
    public void cancelLoading() {

        if (currentAdapter != null) {
            currentAdapter.cancel();
            currentAdapter = null;
            currentCallback = null;
        }
    }

    @Override
    public void cancelPending() {

        if (pendingAdapter != null) {
            pendingAdapter.cancel();
            pendingAdapter = null;
            pendingCallback = null;
        }
    }

    @Override
    public void setCallback(WaterfallCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean tryLoad(Context context, BaseAdRequest request) {

        // Only the first factory whose canHandle accepts the request is used; if none does,
        // nothing starts and false is returned. A previous current adapter is replaced without
        // cancel(), and its later callbacks fail the slot check.
        for (Object factory : factories) {
            AdAdapter.AdapterFactory specificFactory = (AdAdapter.AdapterFactory) factory;

            if (specificFactory.canHandle(request)) {
                currentAdapter = specificFactory.createAdapter();
                currentCallback = createCallback(currentAdapter);
                currentAdapter.load(context, currentCallback, request);

                return true;
            }
        }

        return false;
    }

    private LoaderCallback createCallback(AdAdapter adapter) {
        return new LoaderCallback(adapter);
    }

    @Override
    public void onError(AdError error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    public final class LoaderCallback implements AdAdapter.AdapterCallback {

        public final AdAdapter adapter;

        public LoaderCallback(AdAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onLoadStart() {
        }

        @Override
        public void onLoadSuccess(AdAdapter adapter) {
            // A success from a replaced or cancelled load is ignored.
            if (isCurrent()) {
                return;
            }

            notifySuccess();

            // The adapter leaves the current slot, and cancelPending cancels the previously loaded
            // adapter before this one takes the pending slot.
            currentAdapter = null;
            currentCallback = null;

            cancelPending();

            pendingCallback = this;
            pendingAdapter = getAdapter();

            callback.onAdapterLoaded(getRequest(), getAdapter());
        }

        @Override
        public void onLoadError(AdError error) {
            if (isCurrent()) {
                return;
            }

            notifyError();
        }

        @Override
        public void onLoadClick() {
            // Clicks are forwarded from any adapter, with no slot check.
            callback.onAdapterClick(getRequest());
        }

        @Override
        public void onLoadImpression() {
            // Impressions count only from the adapter in the pending slot.
            if (isStale()) {
                return;
            }

            callback.onAdapterImpression(getRequest());
        }

        public final boolean isStale() {
            // True once cancelPending or a newer success has replaced this callback in the pending
            // slot.
            return this != pendingCallback;
        }

        // True when this callback no longer belongs to the adapter being loaded
        public final boolean isCurrent() {
            return this != currentCallback;
        }

        public BaseAdRequest getRequest() {
            return adapter.getRequest();
        }

        public AdAdapter getAdapter() {
            return adapter;
        }
    }

}
