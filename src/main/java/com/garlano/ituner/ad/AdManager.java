/*
 * Eagerly created singleton whose four lifecycle hooks all return at once. Calling them in any
 * order, or not at all, has no effect.
 */
package com.garlano.ituner.ad;

import android.app.Activity;

/**
 * The ad hooks a full-screen activity calls over its lifecycle. Plain ad stand-in: no ad network
 * is wired here, so each hook shows nothing (no fill).
 */
public final class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity, int placement) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
