/*
 * Names the ad orientations and converts them to and from their stored names, mapping null both
 * ways.
 */
package com.tappx.ads;

/**
 * Orientation an ad is requested in; stored in parcels by name.
 */
public enum AdOrientation {
    PORTRAIT,
    LANDSCAPE;

    /**
     * Unknown or missing names give null, meaning no preference.
     */
    public static AdOrientation fromName(String name) {
        if (name != null) {
            for (AdOrientation orientation : values()) {
                // The case must match exactly, so "portrait" gives null.
                if (orientation.name().equals(name)) {
                    return orientation;
                }
            }
        }
        return null;
    }

    public static String nameOf(AdOrientation orientation) {
        // A null orientation is stored as null.
        return orientation != null ? orientation.name() : null;
    }
}
