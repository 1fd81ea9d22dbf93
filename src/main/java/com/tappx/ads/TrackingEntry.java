/*
 * Tracking URL with a sent flag that only goes one way: after markSent, isExpired stays true. The
 * retained flag is fixed at construction and left for callers to read.
 */
package com.tappx.ads;

import java.io.Serializable;

/**
 * A tracking URL sent once, unless it is retained and then sent every time.
 */
public class TrackingEntry implements Serializable {
    private final String url;
    private final boolean retained;
    private boolean sent;

    /**
     * The one-argument form makes an entry that is not retained.
     */
    public TrackingEntry(String url) {
        this(url, false);
    }

    public TrackingEntry(String url, boolean retained) {
        this.url = url;
        this.retained = retained;
    }

    public String getUrl() {
        return url;
    }

    public boolean isExpired() {
        return sent;
    }

    public boolean isRetained() {
        return retained;
    }

    public void markSent() {
        sent = true;
    }
}
