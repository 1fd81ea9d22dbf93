/*
 * Base for drawables whose subclasses only implement draw; alpha and colour filter requests are
 * accepted and ignored.
 */
package com.tappx.ads;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A Drawable that subclasses only need to draw; alpha and colour filters are not supported.
 */
public abstract class BaseDrawable extends Drawable {
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT tells the framework the drawing may have partly see-through pixels, so it is
        // never treated as opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
