/*
 * Serializable bag of show-time extras: a string map filled one key at a time, and an optional
 * Links object whose TrackingLinks implementation carries three fixed URLs.
 */
package com.tappx.ads;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Extras handed to an ad when it is shown: key/value pairs and optional links.
 */
public class TrackingEvent implements Serializable {
    /**
     * A later setMacroTime with the same key replaces the earlier value, and getMacroTime returns
     * this live map rather than a copy.
     */
    private final HashMap<String, String> macroTime = new HashMap<>();
    /**
     * Null until setLinks is called. For the whole event to serialize, the object set here must
     * itself be Serializable, as TrackingLinks is, because the Links type does not require it.
     */
    private Links links;

    public interface Links {
        String getClickUrl();

        String getImpressionUrl();

        String getTrackingUrl();
    }

    /**
     * Immutable Links implementation; all three URLs are fixed at construction and any of them may
     * be null.
     */
    public static class TrackingLinks implements Links, Serializable {
        private final String clickUrl;
        private final String impressionUrl;
        private final String trackingUrl;

        public TrackingLinks(String clickUrl, String impressionUrl, String trackingUrl) {
            this.clickUrl = clickUrl;
            this.impressionUrl = impressionUrl;
            this.trackingUrl = trackingUrl;
        }

        @Override
        public String getClickUrl() {
            return clickUrl;
        }

        @Override
        public String getImpressionUrl() {
            return impressionUrl;
        }

        @Override
        public String getTrackingUrl() {
            return trackingUrl;
        }
    }

    public void setMacroTime(String key, String value) {
        macroTime.put(key, value);
    }

    public Map<String, String> getMacroTime() {
        return macroTime;
    }

    public Links getLinks() {
        return links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }
}
