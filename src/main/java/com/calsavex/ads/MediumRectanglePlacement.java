/*
 * Medium rectangle placement: each call builds a new container for this placement and the given
 * request id and returns the view that container holds.
 */
package com.calsavex.ads;

import android.content.Context;
import android.view.View;

import com.calsavex.ads.containers.MediumRectangleAdContainer;

public class MediumRectanglePlacement extends Placement {
    public MediumRectanglePlacement(String id) {
        super(id);
    }

    /**
     * The view of the request's medium rectangle, or null when it could not be built.
     */
    public View getMediumRectangle(Context context, String requestId) {
        return new MediumRectangleAdContainer(context, this, requestId).getContainedView();
    }
}
