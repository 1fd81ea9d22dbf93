package com.tappx.ads;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class VisibilityChecker {
    private final Rect visibleRect = new Rect();

    /**
     * Computes the percentage of visibility and if the view is not hidden.
     *
     * @param view the view to compute visibility for
     * @return result of the visibility
     */
    public VisibilityResult computeVisibility(ViewGroup view) {
        int percent;
        // getLocalVisibleRect fills visibleRect and returns false when no part of the view is on
        // screen.
        boolean visible = view.getLocalVisibleRect(visibleRect);

        if (visible) {
            percent = computeAreaPercent(view, visibleRect);
            if (view.getChildCount() > 0) {
                // take the least visible child into account
                int childrenPercent = computeChildrenPercent(view, visibleRect);
                // The result is the lower of the parent's and the least visible child's
                // percentage, so one clipped child lowers the whole score.
                percent = Math.min(percent, childrenPercent);
            }
        } else {
            percent = 0;
            // However, if there are no children and the size is zero,
            // we consider it visible
            if (isEmptyLayout(view)) {
                // A zero-size view with no children counts as visible at 0 percent, so it is not
                // treated as hidden before layout.
                visible = true;
            }
        }
        return new VisibilityResult(percent, visible);
    }

    /**
     * Computes the visible rectangle against the view area.
     *
     * @param visibleRect visiblerect
     * @param view        view
     * @return the visible area as a percentage of the view area.
     */
    private int computeAreaPercent(View view, Rect visibleRect) {
        // Example: a 100x50 visible area of a 100x200 view gives 25.
        float visibleArea = visibleRect.height() * visibleRect.width();
        float maxArea = (view.getHeight() * view.getWidth());
        // A zero-size view reports 0 rather than dividing by zero.
        if (maxArea <= 0) {
            return 0;
        }
        return (int) (visibleArea * 100f / maxArea);
    }

    /**
     * Returns the minimum percentage for all the visible children.
     *
     * @param view        ViewGroup with children
     * @param rect the visibleRect for the parent
     * @return minimum percentage for visible children, or 100 if there are none.
     */
    private int computeChildrenPercent(ViewGroup view, Rect rect) {
        int count = view.getChildCount();
        int minPercent = 100;
        for (int i = 0; i < count; i++) {
            View child = view.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                // The parent's rect is in parent coordinates and is compared against each child's
                // own size.
                int p = computeAreaPercent(child, rect);
                if (p < minPercent) {
                    minPercent = p;
                }
            }
        }
        return minPercent;
    }

    /**
     * Returns true if the layout has no children and no known size.
     *
     * @param ad the ad to check
     * @return true if the layout has no children and no known size
     */
    private boolean isEmptyLayout(ViewGroup ad) {
        return ad.getChildCount() == 0 && ad.getWidth() == 0 && ad.getHeight() == 0;
    }

    public static final class VisibilityResult {

        private final int percent;
        private final boolean visible;

        public VisibilityResult(int percent, boolean visible) {
            // Clamped to the range 0 to 100.
            this.percent = percent < 0 ? 0 : (percent > 100 ? 100 : percent);
            this.visible = visible;
        }

        public int getPercent() {
            return percent;
        }

        public boolean isVisible() {
            return visible;
        }
    }
}
