/*
 * Static helpers that convert dp to pixels with the display density and check permissions and
 * intent handlers.
 */
package com.tappx.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Density conversions and small checks against the device.
 */
public class DisplayUtils {

    public static int dpToPx(float dp, Context context) {
        // Truncates: at density 1.5, 3dp gives 4.5, which becomes 4 pixels.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp, Context context) {
        return dpToPx((float) dp, context);
    }

    public static int dpToPxRounded(float dp, Context context) {
        // Rounds instead: at density 1.5, 3dp gives 5 pixels.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dipsToPx(int dips, Context context) {
        return dpToPxRounded(dips, context);
    }

    public static boolean hasPermission(Context context, String permission) {
        // Also true when the calling process holds the permission, not only this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canResolve(Context context, Intent intent) {
        // True when at least one activity can handle the intent.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
