/*
 * Declares the ad loading contract: each request returns an AdResult handle that callers later
 * pass to deliver or cancel, with callbacks supplied per call.
 */
package com.tappx.ads;

/**
 * Load overloads differ only in how the request is targeted; each returns an AdResult handle.
 */
public interface AdRequester {
    AdResult load(long timeout, PermissionState permissions, AdRequestParams params, AdRequestCallback listener);

    AdResult load(AdRequestParams params, AdRequestCallback listener);

    AdResult load(AdSource source, AdRequestParams params, AdRequestCallback listener);

    AdResult load(AdTarget target, AdRequestParams params, AdRequestCallback listener);

    void deliver(AdResult result);

    AdResult request(AdMetadata metadata, ResponseCallback callback, ErrorCallback errorCallback);

    void cancel(AdResult handle);

    void load(ResponseCallback handler, CompletionHandler completion);

    enum AdError2 {
        NETWORK_ERROR,
        DEVELOPER_ERROR,
        SERVER_ERROR,
        NO_FILL;
    }

    /**
     * Carries no members, so callers can only hold it and hand it back; any instance is of a
     * subclass.
     */
    abstract class AdResult {
    }
}
