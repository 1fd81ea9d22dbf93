package com.tappx.ads;

/**
 * An error reported to tracking URLs through the [ERRORCODE] macro.
 */
public interface TrackingError {
    String getCode();
}
