/*
 * Serializable pair of a show mode and its tracking events; the nested ShowMode has no NONE value,
 * unlike the top-level ShowMode enum of the same name.
 */
package com.tappx.ads;

import java.io.Serializable;
import java.util.List;

/**
 * Which uses of an action fire its tracking events.
 */
public class ShowPolicy implements Serializable {
    private ShowMode mode;
    private List events;

    public enum ShowMode {
        ALWAYS,
        NEVER,
        ONCE,
        TWICE
    }

    public ShowPolicy(ShowMode mode, List events) {
        this.mode = mode;
        this.events = events;
    }

    public ShowMode getMode() {
        return mode;
    }

    /**
     * TrackingEvent2 items.
     */
    public List getEvents() {
        return events;
    }
}
