/*
 * A location source: one-time or interval-based fixes sent to a LocationListener2, which can be
 * stopped and has a name.
 */
package com.bradania.android.sdk.location.helper;

/**
 * A source of location fixes: one-time or periodic requests to a listener.
 */
public interface LocationHelper {
    void requestOneTimeLocation(LocationListener2 callback);

    void requestPeriodicLocation(long interval, LocationListener2 callback);

    void stopLocationUpdates();

    String getName();
}
