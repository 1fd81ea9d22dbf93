/*
 * Loads an ad for an ad unit, placement and type. It asks the fetcher for a cached result first
 * and goes to the network through the requester only on a miss. A network response that carries
 * cache data is stored back through the fetcher before it is handled. No-fill responses and
 * requester errors both become AdError values for the listener, while real results go to onLoaded.
 * loadHandle tracks the single in-flight request so a new request or destroy can cancel it, and it
 * is cleared whenever a result or error is delivered.
 */
package com.tappx.ads;

import com.tappx.sdk.android.AdRequest;

public class AdRequestManager implements AdLoader4 {

    private final AdRequester loader;
    private final AdFetcher fetcher;
    private AdRequester.AdResult loadHandle;
    private Listener listener;
    private final AdRequestBuilder requestBuilder;
    private final TaskScheduler scheduler;

    public AdRequestManager(AdRequester loader, AdFetcher fetcher, AdRequestBuilder requestBuilder, TaskScheduler scheduler) {
        this.loader = loader;
        this.fetcher = fetcher;
        this.requestBuilder = requestBuilder;
        this.scheduler = scheduler;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd(final String adUnitId, final String placement,
                       final AdType adType, final AdRequest request) {
        // The cache answers asynchronously; a null result is a miss and triggers a network request
        // with the same four arguments.
        fetcher.getCached(adUnitId, placement, adType, request, new FetchCallback() {
            @Override
            public void onResult(AdResult result) {
                if (result != null) {
                    handleResponse(result);
                } else {
                    requestAd(adUnitId, placement, adType, request);
                }
            }
        });
    }

    /**
     * Does nothing when no request is in flight; otherwise cancels it and forgets the handle.
     */
    public void cancelLoad() {
        if (loadHandle != null) {
            loader.cancel(loadHandle);
            loadHandle = null;
        }
    }

    @Override
    public void destroy() {
        cancelLoad();
    }

    private void requestAd(final String adUnitId, final String placement,
                           final AdType adType, final AdRequest request) {
        // Cancels any earlier request first, so at most one request is tracked at a time.
        cancelLoad();
        final AdMetadata metadata = requestBuilder.build(adUnitId, adType,
                placement, request);
        loadHandle = loader.request(metadata, new ResponseCallback() {
            public void handle(AdResult result) {
                // Cache data is stored even when the response is no-fill, before handleResponse
                // decides how to report it.
                if (result.getCacheData() != null) {
                    fetcher.cache(adUnitId, placement, adType,
                            request, result.getCacheData());
                }

                handleResponse(result);
            }

            @Override
            public void onSuccess(Object response) {
                // The requester passes untyped objects: success payloads are cast to AdResult and
                // errors to AdError2.
                handle((AdResult) response);
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Object error) {
                handle((AdRequester.AdError2) error);
            }

            public void handle(AdRequester.AdError2 error) {
                handleError(error);
            }
        });

        scheduler.onRequestStarted();
    }

    private void handleResponse(AdResult result) {
        // A cached or fresh response marked no-fill is reported to the listener as the NO_FILL
        // error rather than as loaded.
        if (result.isNoFill()) {
            onError(AdError.NO_FILL);
        } else {
            notifyResponse(result);
        }
    }

    private void handleError(AdRequester.AdError2 error) {
        notifyError(error);
    }

    private void notifyError(AdRequester.AdError2 error) {
        // Maps the requester's error enum onto the public AdError; any constant not listed here
        // becomes UNSPECIFIED.
        switch (error) {
            case DEVELOPER_ERROR:
                onError(AdError.DEVELOPER_ERROR);
                break;
            case SERVER_ERROR:
                onError(AdError.SERVER_ERROR);
                break;
            case NO_FILL:
                onError(AdError.NO_FILL);
                break;
            case NETWORK_ERROR:
                onError(AdError.NETWORK_ERROR);
                break;
            default:
                onError(AdError.UNSPECIFIED);
                break;
        }
    }

    public void onError(AdError adError) {
        // The handle is dropped before notifying, so a later cancelLoad does not try to cancel a
        // finished request.
        loadHandle = null;
        if (listener != null) {
            listener.onError(adError);
        }
    }

    public void notifyResponse(AdResult adResult) {
        loadHandle = null;
        if (listener != null) {
            listener.onLoaded(adResult);
        }
    }
}
