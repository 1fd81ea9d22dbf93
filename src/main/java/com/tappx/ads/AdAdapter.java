/*
 * Defines what a mediated network adapter implements: load one response item, report progress to
 * an AdapterCallback, and allow cancelling. A factory decides through canHandle which items get an
 * adapter, and then makes one.
 */
package com.tappx.ads;

import android.content.Context;

/**
 * Loads one item of a response through a mediated network and reports to its callback.
 */
public abstract class AdAdapter {

    public abstract void load(Context context, AdapterCallback callback, BaseAdRequest request);

    /**
     * The item being loaded.
     */
    public abstract BaseAdRequest getRequest();

    public abstract void cancel();

    /**
     * Told of the adapter's load and display events.
     */
    public interface AdapterCallback {
        void onLoadStart();

        void onLoadSuccess(AdAdapter adapter);

        void onLoadError(AdError error);

        void onLoadClick();

        void onLoadImpression();
    }

    /**
     * Creates adapters for the items it can handle.
     */
    public interface AdapterFactory {
        /**
         * Checked for each item before createAdapter is called.
         */
        boolean canHandle(BaseAdRequest request);

        AdAdapter createAdapter();
    }
}
