/*
 * Exposes the SDK's version string, held as a constant.
 */
package com.tappx.sdk.android;

/**
 * Public entry of the SDK.
 */
public final class Tappx {
    private static final String VERSION = "4.0.0";

    public static String getVersion() {
        return VERSION;
    }
}
