/*
 * Loads an ad by picking the first handler that accepts the request, creating a loader from it and
 * starting that loader with a callback made for this one attempt. Each callback compares itself
 * with currentStep, so results from a cancelled or replaced attempt are dropped. A successful load
 * moves the loader from the current slot to the pending slot, cancels whatever was pending before
 * and reports the loader to the listener. A failed load is passed to moveToNext rather than to the
 * listener.
 */
package com.tappx.ads;

import android.content.Context;

import java.util.List;

public class AdWaterfall extends BaseLoader implements LoaderListener {

    /**
     * Handlers are tried in list order, so earlier entries take priority when several accept the
     * same request.
     */
    private final List handlers;
    private AdLoader3 current;
    private AdLoader3 next;
    private WaterfallCallback currentStep;
    private WaterfallCallback nextStep;
    private Listener listener;

    public AdWaterfall(List handlers) {
        this.handlers = handlers;
    }

    @Override
    public boolean startLoad(Context context, BaseAdRequest request) {
        // Returns false when no handler accepts the request, leaving current and currentStep as
        // they were.
        for (AdLoader3.LoadHandler handler : (List<AdLoader3.LoadHandler>) handlers) {
            if (handler.canHandle(request)) {
                current = handler.create();
                currentStep = createStep(current);
                current.load(context, currentStep, request);
                return true;
            }
        }
        return false;
    }

    private WaterfallCallback createStep(AdLoader3 current) {
        return new WaterfallCallback(current);
    }

    @Override
    public void notifyError(AdError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public void cancelCurrent() {
        if (current != null) {
            current.cancel();
            current = null;
            currentStep = null;
        }
    }

    @Override
    public void cancelPending() {
        if (next != null) {
            next.cancel();
            next = null;
            nextStep = null;
        }
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public final class WaterfallCallback implements AdLoader3.LoadCallback {

        public final AdLoader3 loader;

        public WaterfallCallback(AdLoader3 loader) {
            this.loader = loader;
        }

        /**
         * Each attempt gets its own callback object, so a reference comparison with currentStep
         * tells whether this attempt is still live; after cancelCurrent or a newer startLoad its
         * results are ignored.
         */
        public final boolean isStale() {
            return this != currentStep;
        }

        @Override
        public void onLoaded(AdLoader3 loader) {
            if (isStale()) {
                return;
            }
            advance();
            current = null;
            currentStep = null;
            // cancelPending runs before next is reassigned, so it cancels the previously pending
            // loader, not this one; the listener then receives the loader stored in this callback,
            // not the method parameter.
            cancelPending();
            nextStep = this;
            next = getLoader();
            listener.onLoaded(getRequest(), getLoader());
        }

        @Override
        public void onError(AdLoader3 loader, AdError error) {
            if (isStale()) {
                return;
            }
            // notifyError is the separate path that reaches the listener with an error.
            moveToNext();
        }

        public BaseAdRequest getRequest() {
            return loader.getRequest();
        }

        public AdLoader3 getLoader() {
            return loader;
        }
    }
}
