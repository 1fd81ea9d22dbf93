/*
 * Detaches a view from its current parent so it can be added elsewhere; detachFromParent just
 * delegates to removeFromParent.
 */
package com.tappx.ads;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Takes a view out of its parent before it is added elsewhere.
 */
public class ViewUtils {
    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        // Null views, parentless views and parents that are not ViewGroups are left untouched.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    public static void detachFromParent(View view) {
        removeFromParent(view);
    }
}
