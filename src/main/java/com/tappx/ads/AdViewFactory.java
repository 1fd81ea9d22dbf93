package com.tappx.ads;

import android.content.Context;

/**
 * Simple factory creating new instances of {@link RewardedVideoLoader}.
 */
public class AdViewFactory {
    /**
     * Not final, so code in this package or a subclass can replace the instance that getInstance
     * returns.
     */
    protected static AdViewFactory instance;
    static {
        instance = new AdViewFactory(); }

    /**
     * Obtain current factory instance.
     * @return {@link AdViewFactory} instance
     */
    public static AdViewFactory getInstance() { return instance; }

    public RewardedVideoLoader createView(Context context, boolean useInternalBrowser) {
        return new RewardedVideoLoader(context, useInternalBrowser);
    }
    /**
     * Uses the internal browser by default.
     */
    public RewardedVideoLoader createView(Context context) {
        return createView(context, true);
    }
}
