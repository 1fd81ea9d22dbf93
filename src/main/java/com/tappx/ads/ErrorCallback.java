/*
 * Failure callback for ad requests; the error arrives untyped as Object.
 */
package com.tappx.ads;

/**
 * Told why an ad request failed.
 */
public interface ErrorCallback {
    void onError(Object error);
}
