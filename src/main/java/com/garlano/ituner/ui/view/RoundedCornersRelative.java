/*
 * RelativeLayout that clips its children to a rounded rectangle. Setup reads from XML either one
 * radius for every corner or four separate ones. When the isRtl boolean resource is true, it swaps
 * them left to right. The radii are stored as eight values in the x/y pair order that
 * Path.addRoundRect expects. dispatchDraw then clips the canvas to that shape before the children
 * draw.
 */
package com.garlano.ituner.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import res.BoolIds;
import app.ui.styles.StyleableAttributes;

public class RoundedCornersRelative extends RelativeLayout {

    public float[] cornerRadii;

    public RoundedCornersRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCornerRadii(context, attrs);
    }

    private void initCornerRadii(Context context, AttributeSet attrs) {
        // A software layer keeps canvas.clipPath working, because path clipping is not supported
        // under hardware acceleration on older API levels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        float radiusTopLeft = 0f;
        float radiusTopRight = 0f;
        float radiusBottomRight = 0f;
        float radiusBottomLeft = 0f;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttributes.RoundedCornersRelative);

            int allRadius = a.getDimensionPixelSize(StyleableAttributes.RoundedCornersRelative_cornerRadius, 0);
            // A positive cornerRadius overrides the four per-corner attributes. A value of 0 or a
            // missing attribute falls through to them.
            if (allRadius > 0) {
                radiusTopLeft = radiusTopRight = radiusBottomRight = radiusBottomLeft = allRadius;
            } else {
                radiusTopLeft = a.getDimensionPixelSize(StyleableAttributes.RoundedCornersRelative_topLeftRadius, 0);
                radiusTopRight = a.getDimensionPixelSize(StyleableAttributes.RoundedCornersRelative_topRightRadius, 0);
                radiusBottomRight = a.getDimensionPixelSize(StyleableAttributes.RoundedCornersRelative_bottomRightRadius, 0);
                radiusBottomLeft = a.getDimensionPixelSize(StyleableAttributes.RoundedCornersRelative_bottomLeftRadius, 0);
            }

            a.recycle();
        }

        boolean mirrored = getResources().getBoolean(BoolIds.isRtl);
        if (mirrored) {
            // Under RTL, left and right swap. For example, topLeftRadius 8 with topRightRadius 0
            // draws 0 at the top-left corner and 8 at the top-right.
            this.cornerRadii = new float[] {
                    radiusTopRight, radiusTopRight,
                    radiusTopLeft, radiusTopLeft,
                    radiusBottomLeft, radiusBottomLeft,
                    radiusBottomRight, radiusBottomRight
            };
        } else {
            this.cornerRadii = new float[]{
                    radiusTopLeft, radiusTopLeft,
                    radiusTopRight, radiusTopRight,
                    radiusBottomRight, radiusBottomRight,
                    radiusBottomLeft, radiusBottomLeft
            };
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        int count = canvas.save();
        Path path = new Path();
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

        path.addRoundRect(rect, cornerRadii, Path.Direction.CW);

        canvas.clipPath(path, Region.Op.INTERSECT);

        super.dispatchDraw(canvas);

        // Restoring to the saved count removes the clip, so later drawing on this canvas is not
        // clipped.
        canvas.restoreToCount(count);
    }
}
