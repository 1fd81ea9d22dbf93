/*
 * Sends tracking URLs as fire-and-forget requests on a shared queue. The static send uses a lazily
 * created process-wide instance. The entry-based send keeps unexpired or retained entries and
 * marks them sent. TrackingUrlBuilder then fills in error, playhead and asset URI, and the
 * resolved URLs are passed to the URL-based send. That method enqueues one SendRequest per
 * non-empty URL.
 */
package com.tappx.ads;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TrackingSender {
    public final GamBidConfig queue;

    // Receives the outcome of a single tracking request; results are ignored.
    public static final class UrlCallback implements Result.SuccessListener<Void>, Result.ErrorListener {
        public final String url;

        public UrlCallback(String url, Listener listener) {
            this.url = url;
        }

        @Override
        public void onSuccess(Void unused) {
            handleResult(unused);
        }

        public void handleResult(Void unused) {
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
        }
    }

    public interface Listener {
    }

    private static TrackingSender instance;

    /**
     * Synchronized so concurrent first calls create a single instance; once it exists, the context
     * passed by later calls is not used.
     */
    private static synchronized TrackingSender obtain(Context context) {
        if (instance == null) {
            instance = new TrackingSender(VolleyFactory.newRequestQueue(context));
        }
        return instance;
    }

    public static void send(List<TrackingEntry> entries, TrackingError error, Integer playhead, String endpoint, Context context) {
        obtain(context).send(entries, error, playhead, endpoint);
    }

    public void send(Iterable<String> urls) {
        send(urls, null);
    }

    public void send(Iterable<String> urls, Listener listener) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            // Null or empty URLs are skipped. The same callback object is given as both success
            // and error listener.
            if (!TextUtils.isEmpty(url)) {
                UrlCallback callback = new UrlCallback(url, listener);
                SendRequest request = new SendRequest(url, callback, callback);
                queue.add(request);
            }
        }
    }

    public void send(List<TrackingEntry> entries, TrackingError error, Integer playhead, String endpoint) {
        // entries must be non-null, since its size is read before the loop.
        List<String> sendUrls = new ArrayList<>(entries.size());
        for (TrackingEntry entry : entries) {
            // Null entries are skipped. An expired entry is still sent when it is retained, and
            // each chosen entry is marked sent as it is added.
            if (entry != null && (!entry.isExpired() || entry.isRetained())) {
                sendUrls.add(entry.getUrl());
                entry.markSent();
            }
        }
        TrackingUrlBuilder builder = new TrackingUrlBuilder(sendUrls);
        send(builder.setError(error).setContentPlayhead(playhead).setAssetUri(endpoint).getResolvedUrls());
    }

    public TrackingSender(GamBidConfig queue) {
        this.queue = queue;
    }
}
