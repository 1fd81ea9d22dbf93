/*
 * Mutable, serializable record: each show call overwrites all three links and sets shown, which
 * this class never sets back to false.
 */
package com.tappx.ads;

import java.io.Serializable;

/**
 * Overlay of an ad spec; remembers the links it was last shown with.
 */
public class Overlay implements Serializable {
    private String clickUrl;
    private String impressionUrl;
    private String trackingUrl;
    private boolean shown;

    public void show(String clickUrl, String impressionUrl, String trackingUrl) {
        this.clickUrl = clickUrl;
        this.impressionUrl = impressionUrl;
        this.trackingUrl = trackingUrl;
        this.shown = true;
    }
}
