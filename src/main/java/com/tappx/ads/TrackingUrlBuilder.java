/*
 * Builder whose chainable setters record optional macro values; getResolvedUrls then returns a new
 * list with the macros of each non-null input URL replaced. Each setter overwrites its earlier
 * value, and the input list is read again on every resolve, so later changes to it show up.
 */
package com.tappx.ads;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fills the VAST macros of tracking URLs: error code, content playhead and asset URI.
 */
public class TrackingUrlBuilder {
    private final List<String> urls;
    private TrackingError error;
    private Integer contentPlayhead;
    private String assetUri;

    public TrackingUrlBuilder(List<String> urls) {
        this.urls = urls;
    }

    public TrackingUrlBuilder setError(TrackingError error) {
        this.error = error;
        return this;
    }

    public TrackingUrlBuilder setContentPlayhead(Integer contentPlayhead) {
        this.contentPlayhead = contentPlayhead;
        return this;
    }

    public TrackingUrlBuilder setAssetUri(String assetUri) {
        this.assetUri = assetUri;
        return this;
    }

    /**
     * Macros without a value are left in place.
     */
    public List<String> getResolvedUrls() {
        List<String> resolved = new ArrayList<>(urls.size());
        for (String url : urls) {
            // Null entries are dropped, so the result can be shorter than the input list.
            if (url == null) {
                continue;
            }
            if (error != null) {
                // String.replace swaps every occurrence of the macro, not just the first.
                url = url.replace("[ERRORCODE]", error.getCode());
            }
            if (contentPlayhead != null) {
                url = url.replace("[CONTENTPLAYHEAD]", formatPlayhead(contentPlayhead));
            }
            if (assetUri != null) {
                // The asset URI is percent-encoded before insertion, so characters such as / and ?
                // inside it do not break the URL it is placed in.
                url = url.replace("[ASSETURI]", Uri.encode(assetUri));
            }
            resolved.add(url);
        }
        return resolved;
    }

    /**
     * Milliseconds as HH:MM:SS.mmm.
     */
    private static String formatPlayhead(int ms) {
        // Example: 3723456 ms gives 1 hour, 62 % 60 = 2 minutes, 3723 % 60 = 3 seconds and 456 ms,
        // formatted as 01:02:03.456.
        return String.format(Locale.US, "%02d:%02d:%02d.%03d",
                ms / 3600000, (ms / 60000) % 60, (ms / 1000) % 60, ms % 1000);
    }
}
