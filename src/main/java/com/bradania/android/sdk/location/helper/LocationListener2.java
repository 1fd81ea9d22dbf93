/*
 * Each default method forwards down a fixed chain: onNewLocation to onLocationChanged to
 * onLocationReceived to onLocation, and onError to onFailed. Overriding onLocation or onFailed
 * catches every call. Overriding a method in the middle ends the chain there.
 */
package com.bradania.android.sdk.location.helper;

import android.location.Location;

/**
 * Receives location fixes and failures. The SDK's helpers call it under several names; each
 * default hands on to the next, so a listener overrides whichever one it wants.
 */
public interface LocationListener2 {
    default void onNewLocation(Location location) {
        onLocationChanged(location);
    }

    default void onLocationChanged(Location location) {
        onLocationReceived(location);
    }

    default void onLocationReceived(Location location) {
        onLocation(location);
    }

    default void onLocation(Location location) {
    }

    default void onError(String error) {
        onFailed(error);
    }

    default void onFailed(String error) {
    }
}
