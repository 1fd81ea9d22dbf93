// Stand-in for the IAB Open Measurement SDK (tappx build), which is not served: no measurement
// is done; only what the tappx SDK calls.
package com.iab.omid.library.tappx;

import android.content.Context;

public final class Omid {
    private static boolean active;

    /**
     * Ignores the context and sets up no measurement, unlike the real SDK, which uses it.
     */
    public static void activate(Context context) {
        active = true;
    }

    public static boolean isActive() {
        return active;
    }
}
