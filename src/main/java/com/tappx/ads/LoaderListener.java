/*
 * Item-by-item loader contract: set a listener, load a result, then hear onLoaded with the winning
 * request or onError; release and destroy end the work.
 */
package com.tappx.ads;

import android.content.Context;

/**
 * Loads an ad response item by item until one loads, and tells its listener.
 */
public interface LoaderListener {
    void setListener(Listener listener);

    void load(Context context, AdResult result);

    void release();

    void destroy();

    interface Listener {
        void onLoaded(BaseAdRequest request, AdLoader3 ad);

        void onError(AdError error);
    }
}
