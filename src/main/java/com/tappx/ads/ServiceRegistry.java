/*
 * Process-wide singleton created lazily with double-checked locking. It owns one AdCache with a
 * wall-clock time source and one AdFetcher that reads and writes that cache, and it hands out a
 * new AdRequestManager or AdWaterfall on each call. Every manager shares the fetcher and therefore
 * the cache, so a response cached through one manager is visible to the next.
 */
package com.tappx.ads;

import android.content.Context;

import com.tappx.sdk.android.AdRequest;

import java.util.ArrayList;

/**
 * The SDK's shared parts for one application: the response cache, the ad request manager and the
 * loader that turns a response into an ad.
 */
public class ServiceRegistry {
    /**
     * Volatile so that the double-checked lookup in from never sees a partly built registry.
     */
    private static volatile ServiceRegistry instance;

    /**
     * The cache takes its time from System.currentTimeMillis through this Clock, so changes to the
     * device clock change what it sees.
     */
    private final AdCache cache = new AdCache(new Clock() {
        @Override
        public long now() {
            return System.currentTimeMillis();
        }
    });

    /**
     * Responses are kept in the shared cache, under the keys its key builder gives.
     */
    private final AdFetcher fetcher = new AdFetcher() {
        @Override
        public void getCached(String adUnitId, String placement, AdType adType, AdRequest request, FetchCallback callback) {
            // Lookup and store build the key the same way, so a get with the same four arguments
            // finds what cache stored; a miss gives the callback null, not an empty AdResult.
            CachedAd cached = cache.get(cache.getKeyBuilder().buildKey(adUnitId, placement, adType, request));
            callback.onResult(cached == null ? null : new AdResult(cached.getItems()));
        }

        @Override
        public void cache(String adUnitId, String placement, AdType adType, AdRequest request, CachedAd cacheData) {
            cache.put(cache.getKeyBuilder().buildKey(adUnitId, placement, adType, request), cacheData);
        }
    };

    /**
     * The context argument is not used or kept. The first call creates the instance and every
     * later call returns that same instance.
     */
    public static ServiceRegistry from(Context context) {
        if (instance == null) {
            synchronized (ServiceRegistry.class) {
                if (instance == null) {
                    instance = new ServiceRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * A new manager per caller, as each holds one listener; the ad server is the build's stand-in.
     */
    public AdLoader4 getAdLoader() {
        // Each call builds a fresh request builder and scheduler: the builder returns an empty
        // AdMetadata whatever its arguments, and the scheduler ignores request starts.
        return new AdRequestManager(new AdServerStandIn(), fetcher, new AdRequestBuilder() {
            @Override
            public AdMetadata build(String adUnitId, AdType adType, String placement, AdRequest request) {
                return new AdMetadata();
            }
        }, new TaskScheduler() {
            @Override
            public void onRequestStarted() {
            }
        });
    }

    /**
     * No format loader is registered: the full-screen one needs an ad provider and event
     * dispatcher this build lacks, so each item of a response ends as no fill.
     */
    public LoaderListener getLoader() {
        // Each call returns a new waterfall whose loader list is empty.
        return new AdWaterfall(new ArrayList());
    }
}
