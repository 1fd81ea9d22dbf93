/*
 * Builds and starts a GamBidConfig backed by a disk cache in the app's cache directory and a
 * request executor wrapping an HttpStack. Passing no stack, or null, falls back to a
 * DefaultHttpStack.
 */
package com.tappx.ads;

import android.content.Context;

import java.io.File;

/**
 * Volley Factory
 */
abstract public class VolleyFactory {

    /**
     * Creates a new request queue using Http Stack.
     */
    public static GamBidConfig newRequestQueue(Context context, HttpStack stack) {
        return createRequestQueue(context,
                (stack == null) ? new LocationRequestParams(new DefaultHttpStack()) : new LocationRequestParams(stack));
    }

    private static GamBidConfig createRequestQueue(Context context,
                                                   RequestExecutor requestExecutor) {
        final Context appContext = context.getApplicationContext();
        final CacheDirProvider cacheDirProvider = new CacheDirProvider() {
            public File cacheDir = null;
            @Override
            public File getDirectory() {
                // The directory is computed on first request and reused; it is a volley folder
                // under the application cache directory.
                if (cacheDir == null) {
                    cacheDir = new File(appContext.getCacheDir(), "volley");
                }
                return cacheDir;
            }
        };
        GamBidConfig bidConfig = new GamBidConfig(new DiskCache(cacheDirProvider), requestExecutor);
        // Started before returning, so callers receive an already running instance.
        bidConfig.start();
        return bidConfig;
    }

    /**
     * Creates a new request queue.
     */
    public static GamBidConfig newRequestQueue(Context context) {
        return newRequestQueue(context, null);
    }
}
