/*
 * Single-method callback that receives an ad request's response as an untyped Object.
 */
package com.tappx.ads;

/**
 * Told the response of an ad request.
 */
public interface ResponseCallback {
    void onSuccess(Object response);
}
