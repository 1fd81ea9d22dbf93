// Stand-in for the Mintegral SDK's configuration (not served here): the engine only reads its
// version field.
package com.mbridge.msdk.out;

public class MBConfiguration {
    /**
     * A fixed value, not the real SDK's version.
     */
    public static final String SDK_VERSION = "MAL_0.0.0";
}
