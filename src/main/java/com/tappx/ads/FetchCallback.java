/*
 * Callback that receives a stored AdResult, or null when nothing is stored.
 */
package com.tappx.ads;

/**
 * Told the stored response for a request, or null when none is kept.
 */
public interface FetchCallback {
    void onResult(AdResult result);
}
