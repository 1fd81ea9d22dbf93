/*
 * View ids from View.generateViewId, widened to long; generateId makes the same call.
 */
package com.tappx.ads;

import android.view.View;

/**
 * View ids that do not clash with the app's resource ids.
 */
public class IdGenerator {
    public static long generate() {
        return View.generateViewId();
    }

    public static long generateId() {
        return generate();
    }
}
