/*
 * Holds the screen size against which media files and companion images are matched.
 */
package com.tappx.ads;

/**
 * Screen size in pixels that media and companions are scored against.
 */
public class AdSettings {
    /**
     * Stored as given, with no check for zero or negative sizes.
     */
    private final int screenWidth;
    private final int screenHeight;

    public AdSettings(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
