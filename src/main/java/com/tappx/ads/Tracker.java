/*
 * Serializable companion record holding an image, its click-through target, a growing list of
 * click tracking URLs and a settable tag.
 */
package com.tappx.ads;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A companion shown beside or after the video, with the URLs pinged when it is clicked.
 */
public class Tracker implements Serializable {
    private final MediaFile image;
    private final String clickThrough;
    /**
     * Starts empty and grows only through addUrl, which skips nulls; getUrls returns this live
     * list, so callers see later additions.
     */
    private final List<String> urls = new ArrayList<>();
    private String tag;

    public Tracker(MediaFile image, String clickThrough) {
        this.image = image;
        this.clickThrough = clickThrough;
    }

    public MediaFile getImage() {
        return image;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public void addUrl(String url) {
        if (url != null) {
            urls.add(url);
        }
    }

    public List<String> getUrls() {
        return urls;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
