/*
 * Drives AdRequestManager through test-made collaborators: the fetcher's cache is a map keyed by
 * ad unit, and the requester only records "request" and keeps the callbacks it gets so a test can
 * answer later. The fifth constructor argument records "started", and the listener records loaded
 * counts and error names, so one events list shows the whole order. The collaborators and the map
 * are fields, so every manager that manager() makes within one test shares one cache, which lets
 * the first test show a second manager served from it.
 */
package com.tappx.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.tappx.sdk.android.AdRequest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequestManagerTest {
    /**
     * Cached entries by unit name; getCached turns a stored entry back into a result with the same
     * items, and an absent unit into null.
     */
    private final Map<String, CachedAd> stored = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    /**
     * Set by the requester's request call; a test invokes these to play the server's answer or
     * error.
     */
    private ResponseCallback pendingResponse;
    private ErrorCallback pendingError;

    private final AdFetcher fetcher = new AdFetcher() {
        public void getCached(String unit, String placement, AdType type, AdRequest request, FetchCallback callback) {
            CachedAd cached = stored.get(unit);
            callback.onResult(cached == null ? null : new AdResult(cached.getItems()));
        }

        public void cache(String unit, String placement, AdType type, AdRequest request, CachedAd data) {
            stored.put(unit, data);
        }
    };

    private final AdRequester requester = new AdRequester() {
        public AdResult load(long timeout, PermissionState p, AdRequestParams params, AdRequestCallback l) { return null; }
        public AdResult load(AdRequestParams params, AdRequestCallback l) { return null; }
        public AdResult load(AdSource source, AdRequestParams params, AdRequestCallback l) { return null; }
        public AdResult load(AdTarget target, AdRequestParams params, AdRequestCallback l) { return null; }
        public void deliver(AdResult result) { }
        public void cancel(AdResult handle) { events.add("cancel"); }
        public void load(ResponseCallback handler, CompletionHandler completion) { }

        public AdResult request(AdMetadata metadata, ResponseCallback callback, ErrorCallback errorCallback) {
            events.add("request");
            pendingResponse = callback;
            pendingError = errorCallback;
            // An empty handle; nothing in these tests reads it.
            return new AdResult() { };
        }
    };

    /**
     * A new manager over the shared collaborators, whose metadata factory always returns an empty
     * AdMetadata.
     */
    private AdRequestManager manager() {
        AdRequestManager manager = new AdRequestManager(requester, fetcher,
                (unit, type, placement, request) -> new AdMetadata(), () -> events.add("started"));
        manager.setListener(new AdLoader4.Listener() {
            public void onError(AdError error) { events.add(error.name()); }
            public void onLoaded(com.tappx.ads.AdResult result) { events.add("loaded " + result.getItems().size()); }
        });
        return manager;
    }

    @Test
    public void networkResponseIsCachedSoTheNextLoadSkipsTheServer() {
        AdSlotSpec item = new AdSlotSpec();
        // Nothing is cached yet, so this load goes to the requester, which records request before
        // the manager records started.
        manager().loadAd("unit", null, AdType.REWARDED_VIDEO, new AdRequest());
        pendingResponse.onSuccess(new com.tappx.ads.AdResult(Collections.<BaseAdRequest>singletonList(item)));
        // A second manager over the same map: the cached entry answers at once, so no second
        // request or started appears.
        manager().loadAd("unit", null, AdType.REWARDED_VIDEO, new AdRequest());

        assertEquals("[request, started, loaded 1, loaded 1]", events.toString());
        // The cache holds the very item object from the network answer.
        assertSame(item, stored.get("unit").getItems().get(0));
    }

    @Test
    public void emptyResponsesAndRequestErrorsReachTheListenerAsAdErrors() {
        AdRequestManager manager = manager();
        manager.loadAd("unit", null, AdType.REWARDED_VIDEO, new AdRequest());
        // A result with null items is reported as no fill and is not cached.
        pendingResponse.onSuccess(new com.tappx.ads.AdResult(null));
        manager.loadAd("unit", null, AdType.REWARDED_VIDEO, new AdRequest());
        pendingError.onError(AdRequester.AdError2.SERVER_ERROR);
        // Cancelling after the error has arrived adds no cancel event, as the expected list shows.
        manager.cancelLoad();

        assertEquals("[request, started, NO_FILL, request, started, SERVER_ERROR]", events.toString());
        // Neither the empty answer nor the error left anything in the cache.
        assertEquals(0, stored.size());
    }
}
