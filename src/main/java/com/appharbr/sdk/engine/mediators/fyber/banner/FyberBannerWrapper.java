/*
 * An empty FrameLayout subclass whose type marks the container that a Fyber banner integration
 * passes in.
 */
package com.appharbr.sdk.engine.mediators.fyber.banner;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The container view a publisher gives for one Fyber banner the engine watches; a Fyber banner
 * integration must hand one in as its ad object.
 */
public class FyberBannerWrapper extends FrameLayout {

    public FyberBannerWrapper(Context context) {
        super(context);
    }
}
