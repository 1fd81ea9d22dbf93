/*
 * Holds a view's fixed width, height and scale plus a mutable muted flag, which starts false.
 */
package com.tappx.ads;

public class ViewSize {
    private final int width;
    private final int height;
    private boolean muted;

    private final float scale;

    public float getScale() {
        return scale;
    }

    public ViewSize withMuted(boolean muted) {
        // Changes this instance and returns it for chaining; no copy is made.
        this.muted = muted;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isMuted() {
        return muted;
    }

    public ViewSize(int w, int h, float scale) {
        this.width = w;
        this.height = h;
        this.scale = scale;
    }
}
