/*
 * Loader contract: one registered WaterfallCallback hears of each adapter's load, click and
 * impression for a request, or of an AdError, and callers can cancel the active load or the
 * pending ones.
 */
package com.tappx.ads;

/**
 * Loads the items of a response through adapters, one after another, and reports to its callback.
 */
public interface WaterfallLoader {
    void setCallback(WaterfallCallback callback);

    void cancelLoading();

    void cancelPending();

    interface WaterfallCallback {
        void onAdapterLoaded(BaseAdRequest request, AdAdapter adapter);

        void onAdapterClick(BaseAdRequest request);

        void onAdapterImpression(BaseAdRequest request);

        void onError(AdError error);
    }
}
