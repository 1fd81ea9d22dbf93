/*
 * Interscroller placement with three display flags: reveal, header and tap hint. All three start
 * true and change only through their setters. getContainer builds a new container for each call
 * and passes this placement in, so the container can reach the flags along with the request id.
 */
package com.calsavex.ads;

import android.content.Context;

import com.calsavex.ads.containers.InterscrollerContainer;

import org.json.JSONObject;

/**
 * Interscroller placement; reveal, header and tap hint are on unless switched off.
 */
public class InterscrollerPlacement extends Placement {
    public boolean reveal = true;
    public boolean showHeader = true;
    public boolean showTapHint = true;

    public InterscrollerPlacement(String id) {
        super(id);
    }

    public void setReveal(boolean reveal) {
        this.reveal = reveal;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setShowTapHint(boolean showTapHint) {
        this.showTapHint = showTapHint;
    }

    /**
     * A container for the request's ad; options is not read.
     */
    public InterscrollerContainer getContainer(Context context, String requestId, JSONObject options) {
        return new InterscrollerContainer(context, this, requestId);
    }
}
