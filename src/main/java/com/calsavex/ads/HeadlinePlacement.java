/*
 * Headline placement that builds a new headline container for each call, bound to this placement
 * and the given request id.
 */
package com.calsavex.ads;

import android.content.Context;

import com.calsavex.ads.containers.HeadlineAdContainer;

public class HeadlinePlacement extends Placement {
    public HeadlinePlacement(String id) {
        super(id);
    }

    public HeadlineAdContainer getHeadLineContainer(Context context, String requestId) {
        return new HeadlineAdContainer(context, this, requestId);
    }
}
