/*
 * Contract for referrer lookups: requestAd starts one on demand, and onIntent passes in a received
 * broadcast Intent.
 */
package com.tappx.ads;

import android.content.Intent;

/**
 * Looks up the install referrer, on request or from a referrer broadcast.
 */
public interface ReferrerHandler {
    void requestAd();

    void onIntent(Intent intent);
}
