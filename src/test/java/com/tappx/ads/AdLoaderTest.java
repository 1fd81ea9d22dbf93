/*
 * Checks that AdLoader reports each server answer to its Callback and then completion, and that it
 * saves the answer's endpoint into an EndpointStore backed by shared preferences. The AdRequester
 * written here hands back one fixed AdResponse synchronously through the load(handler, completion)
 * overload, so the events list fills in call order with no looper work. Both loaders share one
 * store, so the second run shows whether a later answer overwrites the saved endpoint.
 */
package com.tappx.ads;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    /**
     * Markup and content type are fixed, so only the success flag and the endpoint vary between
     * runs.
     */
    private static AdResponse response(final boolean success, final String endpoint) {
        return new AdResponse() {
            public String getEndpoint() { return endpoint; }
            public boolean isSuccess() { return success; }
            public String getMarkup() { return "<VAST/>"; }
            public String getContentType() { return "application/xml"; }
        };
    }

    /**
     * Only this overload does anything: it calls onSuccess with the given response and then
     * completes with null, in that order; every other method returns null or does nothing.
     */
    private static AdRequester answering(final AdResponse response) {
        return new AdRequester() {
            public AdResult load(long timeout, PermissionState p, AdRequestParams params, AdRequestCallback l) { return null; }
            public AdResult load(AdRequestParams params, AdRequestCallback l) { return null; }
            public AdResult load(AdSource source, AdRequestParams params, AdRequestCallback l) { return null; }
            public AdResult load(AdTarget target, AdRequestParams params, AdRequestCallback l) { return null; }
            public void deliver(AdResult result) { }
            public AdResult request(AdMetadata m, ResponseCallback c, ErrorCallback e) { return null; }
            public void cancel(AdResult handle) { }

            public void load(ResponseCallback handler, CompletionHandler completion) {
                handler.onSuccess(response);
                completion.handle(null);
            }
        };
    }

    @Test
    public void storesTheServersEndpointEvenOnFailureThenCompletes() {
        EndpointStore store = new EndpointStore(RuntimeEnvironment.getApplication()
                .getSharedPreferences("tappx", Context.MODE_PRIVATE));
        final List<String> events = new ArrayList<>();
        AdLoader.Callback callback = new AdLoader.Callback() {
            public void onComplete() { events.add("complete"); }
            public void onResult(String markup, String type) { events.add(markup + " " + type); }
            public void onFailure() { events.add("failure"); }
        };

        // A failing answer still carries an endpoint, and the store must already hold it when this
        // call returns.
        new AdLoader(answering(response(false, "http://127.0.0.1/next")), store).load(callback);
        assertEquals("http://127.0.0.1/next", store.getEndpoint());
        // A successful answer with a null endpoint must leave the value saved by the first run in
        // place.
        new AdLoader(answering(response(true, null)), store).load(callback);

        // Each outcome comes before its own complete, and the success entry joins markup and
        // content type with a space.
        assertEquals("[failure, complete, <VAST/> application/xml, complete]", events.toString());
        assertEquals("http://127.0.0.1/next", store.getEndpoint());
    }
}
