/*
 * Holds ready ad responses in memory under string keys, each with an expiry time, and purges them
 * with a delayed task on a Handler. put stores an entry only when the key is non-null, the ad
 * passes isCacheable and the key is not already present. The entry's lifetime is the smallest
 * positive per-item TTL, or DEFAULT_TTL_MS when no item has one. Each put schedules the cleanup
 * task, and both remove and the cleanup task cancel pending runs once the map is empty. The map
 * object is the lock for the guarded reads and writes.
 */
package com.tappx.ads;

import android.os.Handler;
import android.os.Looper;

import com.tappx.sdk.android.AdRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class AdCache {
    /**
     * Fallback lifetime of three minutes (180000 ms), used only when no item of the cached ad
     * reports a positive TTL.
     */
    public static final long DEFAULT_TTL_MS = TimeUnit.MINUTES.toMillis(3);

    public static final class CacheEntry {
        public final long expiry;
        public final CachedAd value;

        public CacheEntry(CachedAd value, long expiry) {
            this.value = value;
            this.expiry = expiry;
        }
    }

    public static class KeyBuilder {
        /**
         * Only interstitial requests get a key; any other type returns null, which put ignores and
         * get treats as a miss. For unit "u1" and placement "p", the key is "u1:p:" followed by
         * adType's string form.
         */
        public String buildKey(String adUnit, String placement, AdType adType, AdRequest settings) {
            if (adType != AdType.INTERSTITIAL) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            builder.append(adUnit).append(':');
            builder.append(placement).append(':');
            builder.append(adType);
            return builder.toString();
        }
    }

    private final KeyBuilder keyBuilder;
    private final Clock clock;
    private final Handler handler;
    private final Map cache;
    private final Runnable cleanupTask;

    /**
     * Schedules cleanup on the main looper's Handler.
     */
    public AdCache(Clock clock) {
        this(clock, new Handler(Looper.getMainLooper()));
    }

    public static Clock getClock(AdCache adCache) {
        return adCache.clock;
    }

    public static Map getCache(AdCache adCache) {
        return adCache.cache;
    }

    public AdCache(Clock clock, Handler handler) {
        this.keyBuilder = new KeyBuilder();
        this.cache = new HashMap();
        // Drops expired entries and stops rescheduling once the cache is empty.
        this.cleanupTask = new Runnable() {
            public void run() {
                Set<String> expired = new HashSet<>();
                long now = getClock(AdCache.this).now();
                synchronized (getCache(AdCache.this)) {
                    // Expired keys are gathered first and removed after the loop, because removing
                    // from a HashMap while iterating its entry set throws
                    // ConcurrentModificationException.
                    for (Map.Entry entry : (Set<Map.Entry>) getCache(AdCache.this).entrySet()) {
                        // The comparison is strict, so an entry whose expiry equals now survives
                        // this pass.
                        if (((CacheEntry) entry.getValue()).expiry < now) {
                            expired.add((String) entry.getKey());
                        }
                    }
                    for (String key : expired) {
                        getCache(AdCache.this).remove(key);
                    }
                }
                if (getCache(AdCache.this).isEmpty()) {
                    // Cancels any runs still queued by earlier puts; the next put posts the task
                    // again.
                    getHandler(AdCache.this).removeCallbacks(getCleanupTask(AdCache.this));
                }
            }
        };
        this.clock = clock;
        this.handler = handler;
    }

    /**
     * Rejects invalid ads and any ad with an item that is not an AdRequestSettings; an ad with no
     * items passes.
     */
    private boolean isCacheable(CachedAd cachedAd) {
        if (cachedAd.isInvalid()) {
            return false;
        }
        List<BaseAdRequest> items = cachedAd.getItems();
        for (BaseAdRequest item : items) {
            if (!(item instanceof AdRequestSettings)) {
                return false;
            }
        }
        return true;
    }

    public KeyBuilder getKeyBuilder() {
        return this.keyBuilder;
    }

    public void put(String cacheKey, CachedAd value) {
        if (cacheKey == null) {
            return;
        }
        if (!isCacheable(value)) {
            return;
        }
        // A key already present keeps its original value and expiry; the new value is dropped and
        // no cleanup is scheduled.
        if (this.cache.containsKey(cacheKey)) {
            return;
        }

        long ttl = computeTtl(value);
        long expiry = this.clock.now() + ttl;

        synchronized (this.cache) {
            this.cache.put(cacheKey, new CacheEntry(value, expiry));
        }
        // The extra 100 ms makes the run land after expiry, so the strict check in the cleanup
        // task sees this entry as expired. Each put posts another run without cancelling earlier
        // ones.
        this.handler.postDelayed(this.cleanupTask, ttl + 100);
    }

    /**
     * Expiry is not checked here: an entry stays visible until the cleanup task or remove drops
     * it.
     */
    public CachedAd get(String cacheKey) {
        if (cacheKey == null) {
            return null;
        }
        synchronized (this.cache) {
            CacheEntry entry = (CacheEntry) this.cache.get(cacheKey);
            if (entry == null) {
                return null;
            }
            return entry.value;
        }
    }

    /**
     * Example: item TTLs 0, 60000 and 30000 give 30000. If every TTL is zero or negative, or there
     * are no items, the result is DEFAULT_TTL_MS.
     */
    private long computeTtl(CachedAd cachedAd) {
        long smallest = Long.MAX_VALUE;
        List<BaseAdRequest> items = cachedAd.getItems();
        for (BaseAdRequest item : items) {
            long requestTtl = item.getTtl();
            if (requestTtl > 0) {
                smallest = Math.min(smallest, requestTtl);
            }
        }
        return smallest == Long.MAX_VALUE ? DEFAULT_TTL_MS : smallest;
    }

    public void remove(String cacheKey) {
        synchronized (this.cache) {
            this.cache.remove(cacheKey);
        }
        // Once the last entry is gone, pending cleanup runs are cancelled so the task does not
        // fire on an empty map.
        if (this.cache.isEmpty()) {
            this.handler.removeCallbacks(this.cleanupTask);
        }
    }

    public static Runnable getCleanupTask(AdCache adCache) {
        return adCache.cleanupTask;
    }

    public static Handler getHandler(AdCache adCache) {
        return adCache.handler;
    }
}
