/*
 * Rounded-corner layout whose size is tied to one axis. The axis chosen by dimensionToUse keeps
 * its incoming measure spec. The other axis is forced to EXACTLY a size derived from ratio and
 * from the margins along the chosen axis.
 */
package com.garlano.ituner.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.ui.styles.StyleableAttributes;

public class SquareRelativeLayout extends RoundedCornersRelative {

    public final static int SQUARE_BY_WIDTH = 0;
    public final static int SQUARE_BY_HEIGHT = 1;

    public int dimensionToUse = SQUARE_BY_WIDTH;
    public float ratio = 1.0f;

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRatioAttributes(context, attrs);
    }

    public final void initRatioAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttributes.SquareRelativeLayout);

        dimensionToUse = a.getInt(StyleableAttributes.SquareRelativeLayout_dimensionToUse, SQUARE_BY_WIDTH);
        ratio = a.getFloat(StyleableAttributes.SquareRelativeLayout_ratio, 1f);

        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent must supply margin layout params, otherwise this cast throws
        // ClassCastException.
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();

        if (dimensionToUse == SQUARE_BY_HEIGHT) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // When ratio is 1 or more, ratioMargin is 0 and the size is simply ratio times the
            // chosen dimension.
            float ratioMargin = Math.max(0f, (1f / ratio) - 1f);
            size = (int)(ratio * (size - ratioMargin * (lp.topMargin + lp.bottomMargin)));

            super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), heightMeasureSpec);
        } else {
            int size = MeasureSpec.getSize(widthMeasureSpec);
            float ratioMargin = Math.max(0f, (1f / ratio) - 1f);
            // Worked example: ratio 0.5, width 400 and left and right margins of 20 give
            // ratioMargin 1, so the height is 0.5 × (400 − 40) = 180.
            size = (int)(ratio * (size - ratioMargin * (lp.leftMargin + lp.rightMargin)));

            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        }
    }

    public void setDimensionToUse(int dim) {
        this.dimensionToUse = dim;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }


}
