/*
 * Picasso transformation that blurs an image, shrinks it to a quarter of the configured size and
 * can darken the result.
 */
package com.garlano.ituner.utils.picasso.transformations;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.garlano.ituner.utils.ImageHelpers;
import com.squareup.picasso.Transformation;

import java.util.Locale;

public class BlurTransformation implements Transformation {

    private final int mHeight;
    private final int mWidth;
    private final int mRadius;
    private final boolean mDimImage;

    public BlurTransformation(int width, int height, int radius) {
        this(width, height, radius, false);
    }

    public BlurTransformation(int width, int height, int radius, boolean dimImage) {
        this.mWidth = width;
        this.mHeight = height;
        this.mRadius = radius;
        this.mDimImage = dimImage;
    }

    @Override
    public String key() {
        // The key carries all four settings, so Picasso caches results for different sizes, radii
        // or dimming separately.
        return String.format(Locale.US, "BlurTransformation: %d %d %d %b", mWidth, mHeight, mRadius, mDimImage);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Each intermediate bitmap is recycled once the next one exists; the isRecycled checks
        // keep a bitmap from being recycled twice.
        Bitmap newBitmap = ImageHelpers.fastblur(source, 0.5f, mRadius, true);
        if (!source.isRecycled()) {
            source.recycle();
        }

        // The target is a quarter of the configured width and height, or 200 by 355 when either is
        // 0; for example 800 by 1420 gives 200 by 355.
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(newBitmap, mWidth != 0 ? mWidth / 4 : 200, mHeight != 0 ? mHeight / 4 : 355, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        if (!newBitmap.isRecycled()) {
            newBitmap.recycle();
        }

        if (mDimImage) {
            Bitmap newImage = ImageHelpers.darkenBitmap(thumbnail, true);
            if (!thumbnail.isRecycled()) {
                thumbnail.recycle();
            }

            return newImage;
        }

        return thumbnail;
    }
}
