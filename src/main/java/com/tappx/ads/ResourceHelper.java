/*
 * Builds the close control's icon in code instead of loading a resource: a white oval whose size
 * is given in density-independent pixels.
 */
package com.tappx.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Drawables of the SDK's controls, built in code.
 */
public class ResourceHelper {

    /**
     * The close control's icon: a plain round placeholder, tinted by the button.
     */
    public static class DrawableProvider {
        public static Drawable provide(Context context) {
            GradientDrawable icon = new GradientDrawable();
            icon.setShape(GradientDrawable.OVAL);
            icon.setColor(Color.WHITE);
            // DisplayUtils converts 24 dp to pixels, and the same value is used for width and
            // height, so the oval stays a circle at every density.
            int size = DisplayUtils.dpToPx(24, context);
            icon.setSize(size, size);
            return icon;
        }
    }
}
