/*
 * Caches ad responses keyed by unit, placement, type and request, and answers lookups through a
 * FetchCallback.
 */
package com.tappx.ads;

import com.tappx.sdk.android.AdRequest;

/**
 * Keeps ad responses per unit, placement, type and request, and hands back a stored one.
 */
public interface AdFetcher {
    void getCached(String adUnitId, String placement, AdType adType, AdRequest request, FetchCallback callback);

    void cache(String adUnitId, String placement, AdType adType, AdRequest request, CachedAd cacheData);
}
