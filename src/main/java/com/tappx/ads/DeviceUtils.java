/*
 * Capability checks; video support depends only on the API level, not on the context.
 */
package com.tappx.ads;

import android.content.Context;
import android.os.Build;

/**
 * Checks of what the device can play.
 */
public class DeviceUtils {
    /**
     * Video ads need the VideoView and MediaPlayer behaviour of Android 4.1 and later.
     */
    public static boolean isVideoSupported(Context context) {
        // JELLY_BEAN is API 16.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
