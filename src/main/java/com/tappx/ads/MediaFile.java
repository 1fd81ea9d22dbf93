/*
 * Immutable value holding an image URL with its pixel width and height; it is Serializable so it
 * can travel inside serialized objects such as Tracker.
 */
package com.tappx.ads;

import java.io.Serializable;

/**
 * A companion image chosen for one screen orientation.
 */
public class MediaFile implements Serializable {
    private final String url;
    private final int width;
    private final int height;

    public MediaFile(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
