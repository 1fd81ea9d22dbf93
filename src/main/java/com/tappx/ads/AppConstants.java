/*
 * Holds shared constants: millisecond timeouts and durations, a translucent scrim color, and
 * accessors that decrypt fixed strings through Decryptor on each call. formatWithEndpoint
 * additionally substitutes an endpoint into its decrypted template.
 */
package com.tappx.ads;

import android.graphics.Color;

import java.util.concurrent.TimeUnit;

public abstract class AppConstants {

    /**
     * Cast to int, unlike the long timeouts here: 12 seconds gives 12000 ms.
     */
    public static final int LONG_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(12);

    public static final long SHORT_TIMEOUT = TimeUnit.SECONDS.toMillis(10);

    /**
     * 5 minutes is 300000 ms, the same value as Timeouts.cacheTimeout and Timeouts.refreshMaxAge.
     */
    public static final long CACHE_DURATION = TimeUnit.MINUTES.toMillis(5);

    /**
     * Android parses #AARRGGBB, so this is black with alpha 0xAA, about 67% opaque.
     */
    public static final int SCRIM_COLOR = Color.parseColor("#AA000000");

    public static String getPrimaryValue() {
        return Decryptor.decrypt("L6AMiu9M3Gzzgb1DcC9zrDR9fhKqyqubFhk/uJfuERU");
    }

    public static String formatWithEndpoint(String endpoint) {
        // replaceFirst treats its first argument as a regex and its second as a replacement
        // pattern, so a dollar sign or backslash inside endpoint is read as a group reference or
        // escape; only the first placeholder is replaced.
        return Decryptor.decrypt("oWw3bXAMXvfno7kJU1dfWX6XbGBXwmrLEKmluwLAF38iQKptCHqHCNH/PrnLk/My")
                .replaceFirst("%%ENDPOINT%%", endpoint);
    }

    public static String getSecondaryValue() {
        return Decryptor.decrypt("1YOY5Rt0XsvTgffyYERBs4OZnMp++K/Jm0S7KmQTqYs");
    }

    public static String getTertiaryValue() {
        return Decryptor.decrypt("1YOY5Rt0XsvTgffyYERBs/9Q8P9JjeY56Zh7AIAZRFWxPR/PBPbq9Y+kQ6cgMGag");
    }

    public static String getQuaternaryValue() {
        return Decryptor.decrypt("syvFyRTjmbidu/AgD0s++g");
    }

    /**
     * All values are milliseconds; e.g. cacheTimeout is 300 s = 300000 ms and pingRetryDelay is 20
     * s = 20000 ms.
     */
    public abstract static class Timeouts {
        public static final long initTimeout = TimeUnit.SECONDS.toMillis(3);
        public static final long initMaxWait = TimeUnit.SECONDS.toMillis(30);
        public static final long loadTimeout = TimeUnit.SECONDS.toMillis(3);
        public static final long loadMaxWait = TimeUnit.SECONDS.toMillis(30);
        public static final long showTimeout = TimeUnit.SECONDS.toMillis(3);
        public static final long showMaxWait = TimeUnit.SECONDS.toMillis(30);
        public static final long clickTimeout = TimeUnit.SECONDS.toMillis(20);
        public static final long cacheTimeout = TimeUnit.SECONDS.toMillis(300);
        public static final long cacheRetryDelay = TimeUnit.SECONDS.toMillis(60);
        public static final long refreshTimeout = TimeUnit.SECONDS.toMillis(20);
        public static final long refreshMaxAge = TimeUnit.SECONDS.toMillis(300);
        public static final long pingTimeout = TimeUnit.SECONDS.toMillis(60);
        public static final long pingRetryDelay = TimeUnit.SECONDS.toMillis(20);
        public static final long expiryTimeout = TimeUnit.SECONDS.toMillis(300);
        public static final long requestTimeout = TimeUnit.SECONDS.toMillis(60);
        public static final long sessionTimeout = TimeUnit.SECONDS.toMillis(60);
    }
}
