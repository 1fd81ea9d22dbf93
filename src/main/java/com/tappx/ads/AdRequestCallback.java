package com.tappx.ads;

/**
 * Told the outcome of an ad request.
 */
public interface AdRequestCallback {
}
