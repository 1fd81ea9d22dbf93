/*
 * Static bitmap helpers. fastblur scales a bitmap and blurs it with two one-dimensional box
 * passes. darkenBitmap paints a half-transparent black layer over a bitmap.
 */
package com.garlano.ituner.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Bitmap effects for blurred and dimmed backgrounds.
 */
public final class ImageHelpers {

    private ImageHelpers() {
    }

    /**
     * Returns a new bitmap: the source scaled by scale (filtered when filter is true), then box
     * blurred with the given radius in pixels.
     */
    public static Bitmap fastblur(Bitmap source, float scale, int radius, boolean filter) {
        // Scaled sides are rounded and never fall below 1; e.g. a 1080 by 720 source at scale 0.1
        // gives 108 by 72.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        // The copy is mutable and ARGB_8888, so getPixels and setPixels can work on 32-bit
        // colours.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, filter).copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 skips the blur and returns only the scaled copy.
        if (radius < 1) {
            return bitmap;
        }

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // The first pass walks each row into buffer. The second swaps the roles, with length as
        // the height and step as the width, and walks the columns back into pixels. Together the
        // two passes give a square box blur.
        boxBlur(pixels, buffer, width, height, radius, 1, width);
        boxBlur(buffer, pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    // Averages each pixel with its neighbours along one axis: step walks the axis, lineStep the
    // lines.
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges, so border pixels average fewer neighbours;
                // e.g. with radius 2, i = 0 averages pixels 0 to 2 with count 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += Color.alpha(c);
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    count++;
                }
                // Integer division cuts each channel's average toward zero.
                out[base + i * step] = Color.argb(a / count, r / count, g / count, b / count);
            }
        }
    }

    /**
     * Dims the bitmap with a half-transparent black layer, on a copy when copy is true.
     */
    public static Bitmap darkenBitmap(Bitmap bitmap, boolean copy) {
        // An immutable bitmap is always copied, because a Canvas needs a mutable one; for a
        // mutable bitmap, copy decides whether the input itself gets painted.
        Bitmap target = copy || !bitmap.isMutable() ? bitmap.copy(Bitmap.Config.ARGB_8888, true) : bitmap;
        new Canvas(target).drawColor(Color.argb(128, 0, 0, 0));
        return target;
    }
}
