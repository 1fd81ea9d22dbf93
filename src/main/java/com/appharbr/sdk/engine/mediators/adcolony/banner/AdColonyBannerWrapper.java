/*
 * Wraps one AdColony banner in a FrameLayout. The filled AdColonyAdView is stored on it, and the
 * wrapper itself serves as the container to search.
 */
package com.appharbr.sdk.engine.mediators.adcolony.banner;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adcolony.sdk.AdColonyAdView;

/**
 * The container view of one AdColony banner the engine watches: it holds the filled banner view,
 * and the banner's WebView is looked for inside it.
 */
public class AdColonyBannerWrapper extends FrameLayout {

    /**
     * Null until setAdColonyAdView is called.
     */
    private AdColonyAdView adColonyAdView;

    public AdColonyBannerWrapper(Context context) {
        super(context);
    }

    public AdColonyAdView getAdColonyAdView() {
        return adColonyAdView;
    }

    public void setAdColonyAdView(AdColonyAdView adColonyAdView) {
        this.adColonyAdView = adColonyAdView;
    }

    /**
     * Returns this wrapper, not the stored banner view.
     */
    public ViewGroup getContainer() {
        return this;
    }
}
