/*
 * Runs one load through AdRequester and reports back through Callback. When the response names an
 * endpoint, it is saved to EndpointStore first. After that, onResult receives the markup and
 * content type on success, or onFailure is called otherwise. onComplete comes from the separate
 * completion handler passed alongside the response callback.
 */
package com.tappx.ads;

public class AdLoader {
    public final AdRequester requestor;
    public final EndpointStore store;

    public AdLoader(AdRequester requestor, EndpointStore store) {
        this.requestor = requestor;
        this.store = store;
    }

    public static EndpointStore getStore(AdLoader loader) {
        return loader.store;
    }

    public void load(final Callback callback) {
        requestor.load(new ResponseCallback() {
            public void handleResponse(AdResponse response) {
                String endpoint = response.getEndpoint();
                // The endpoint is stored even when the response is not a success.
                if (endpoint != null) {
                    getStore(AdLoader.this).setEndpoint(endpoint);
                }
                if (response.isSuccess()) {
                    callback.onResult(response.getMarkup(), response.getContentType());
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onSuccess(Object response) {
                handleResponse((AdResponse) response);
            }
        }, new CompletionHandler() {
            // onComplete is driven only by this completion handler, independent of whether
            // onResult or onFailure was called.
            @Override
            public void handle(Object result) {
                handleVoid((Void) result);
            }

            public void handleVoid(Void unused) {
                callback.onComplete();
            }
        });
    }

    public interface Callback {
        void onComplete();

        void onResult(String markup, String contentType);

        void onFailure();
    }
}
