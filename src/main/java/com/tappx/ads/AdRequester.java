package com.tappx.ads;

/**
 * Load overloads differ only in how the request is targeted; each returns an AdResult2 handle.
 */
public interface AdRequester {
    AdResult2 load(long timeout, PermissionState permissions, AdRequestParams params, AdRequestCallback listener);

    AdResult2 load(AdRequestParams params, AdRequestCallback listener);

    AdResult2 load(AdSource source, AdRequestParams params, AdRequestCallback listener);

    AdResult2 load(AdTarget target, AdRequestParams params, AdRequestCallback listener);

    void deliver(AdResult2 result);

    AdResult2 request(AdMetadata metadata, ResponseCallback callback, ErrorCallback errorCallback);

    void cancel(AdResult2 handle);

    void load(ResponseCallback handler, CompletionHandler completion);

    /**
     * Failure categories a load can report.
     */
    enum AdError2 {
        NETWORK_ERROR,
        DEVELOPER_ERROR,
        SERVER_ERROR,
        NO_FILL;
    }

    abstract class AdResult2 {
    }
}
