/*
 * Reports the screen size in pixels from the context's resources. The size is read again on each
 * call, so a rotation or configuration change shows up at once.
 */
package com.calsavex.ads.device;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The device's screen size in pixels.
 */
public class DeviceDescriptor {
    public final Context context;

    public DeviceDescriptor(Context context) {
        this.context = context;
    }

    public int getPxWidth() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getPxHeight() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
