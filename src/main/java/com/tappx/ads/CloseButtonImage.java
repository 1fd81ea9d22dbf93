/*
 * Close button looks. Each call builds a fresh oval drawable with the constant's fill colour and a
 * 2dp white ring.
 */
package com.tappx.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Images of the interstitial close button, drawn in code as plain round placeholders.
 */
public enum CloseButtonImage {
    /**
     * Alpha 153 of 255 is 60% opaque black; the pressed state uses 204, 80% opaque, dark grey.
     */
    INTERSTITIAL_CLOSE_BUTTON_NORMAL(Color.argb(153, 0, 0, 0)),
    INTERSTITIAL_CLOSE_BUTTON_PRESSED(Color.argb(204, 64, 64, 64));

    private final int color;

    CloseButtonImage(int color) {
        this.color = color;
    }

    public Drawable createDrawable(Context context) {
        // A new drawable is made per call, so button states never share one mutable instance.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setStroke(DisplayUtils.dpToPx(2, context), Color.WHITE);
        return drawable;
    }
}
