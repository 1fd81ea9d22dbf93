/*
 * Fans a TrackingEvent out to a list of AdSpec entries. Each renderer receives the event's macro
 * time and each overlay receives the event's links. The most recent event is kept in lastResult.
 */
package com.tappx.ads;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackList implements Serializable {
    private List callbacks;
    private TrackingEvent lastResult;

    public CallbackList() {
        this(new ArrayList());
    }

    public List getCallbacks() {
        return this.callbacks;
    }

    public CallbackList(List callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * A null event is ignored and does not replace lastResult. Every element of the list must be
     * an AdSpec, or the cast in the loop fails.
     */
    public void dispatch(TrackingEvent event) {
        if (event == null) {
            return;
        }
        lastResult = event;
        for (AdSpec spec : (List<AdSpec>) callbacks) {
            notifyCallback(spec, event);
        }
    }

    private void notifyCallback(AdSpec spec, TrackingEvent event) {
        // Renderer and overlay are optional per spec; whichever is null is skipped.
        if (spec.getRenderer() != null) {
            spec.getRenderer().onTime(event.getMacroTime());
        }
        if (spec.getOverlay() != null) {
            TrackingEvent.Links links = event.getLinks();
            if (links != null) {
                spec.getOverlay().show(links.getClickUrl(), links.getImpressionUrl(), links.getTrackingUrl());
            } else {
                spec.getOverlay().show(null, null, null);
            }
        }
    }

    public boolean isEmpty() {
        return this.callbacks.isEmpty();
    }
}
