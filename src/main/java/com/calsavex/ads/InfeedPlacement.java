/*
 * Infeed placement that hands out a new container for each call, bound to this placement and the
 * given request id.
 */
package com.calsavex.ads;

import android.content.Context;

import com.calsavex.ads.containers.InfeedAdContainer;

public class InfeedPlacement extends Placement {
    public InfeedPlacement(String id) {
        super(id);
    }

    public InfeedAdContainer getInfeedContainer(Context context, String requestId) {
        return new InfeedAdContainer(context, this, requestId);
    }
}
