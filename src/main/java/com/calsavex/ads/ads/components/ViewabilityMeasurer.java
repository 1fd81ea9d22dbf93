/*
 * Keeps the listeners added for viewability changes and offers a static check of whether a view is
 * on screen at all.
 */
package com.calsavex.ads.ads.components;

import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;

/**
 * Tells its listeners what percentage of the ad is on screen and on which side it is cut off.
 */
public class ViewabilityMeasurer {

    public enum POSISTION {
        TOP, BOTTOM, FULL, NONE
    }

    public interface OnViewabilityChangeListener {
        void onViabilityChange(int viewability, POSISTION position);
    }

    public ArrayList<OnViewabilityChangeListener> listeners = new ArrayList<>();

    public void addOnViewabilityChangeListener(OnViewabilityChangeListener listener) {
        listeners.add(listener);
    }

    public static boolean isVisible(View view) {
        // Null gives false. Otherwise the view and all its ancestors must be shown, and some part
        // of the view must lie inside its visible rectangle.
        return view != null && view.isShown() && view.getLocalVisibleRect(new Rect());
    }
}
