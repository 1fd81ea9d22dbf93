/*
 * Headline container that inherits all of its binding from the infeed container; it only passes
 * the context, placement and request id through.
 */
package com.calsavex.ads.containers;

import android.content.Context;

import com.calsavex.ads.Placement;

/**
 * Renders the ad of one headline request into a host layout, as the infeed container does.
 */
public class HeadlineAdContainer extends InfeedAdContainer {

    public HeadlineAdContainer(Context context, Placement placement, String requestId) {
        super(context, placement, requestId);
    }
}
