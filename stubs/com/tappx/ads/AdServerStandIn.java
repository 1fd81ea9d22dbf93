// Stand-in for the Tappx ad server, which can't be had: every ad request is answered with no fill.
package com.tappx.ads;

public class AdServerStandIn implements AdRequester {
    @Override
    public AdResult load(long timeout, PermissionState permissions, AdRequestParams params, AdRequestCallback listener) {
        return null;
    }

    @Override
    public AdResult load(AdRequestParams params, AdRequestCallback listener) {
        return null;
    }

    @Override
    public AdResult load(AdSource source, AdRequestParams params, AdRequestCallback listener) {
        return null;
    }

    @Override
    public AdResult load(AdTarget target, AdRequestParams params, AdRequestCallback listener) {
        return null;
    }

    @Override
    public void deliver(AdResult result) {
    }

    @Override
    public AdResult request(AdMetadata metadata, ResponseCallback callback, ErrorCallback errorCallback) {
        errorCallback.onError(AdError2.NO_FILL);
        return null;
    }

    @Override
    public void cancel(AdResult handle) {
    }

    @Override
    public void load(ResponseCallback handler, CompletionHandler completion) {
        completion.handle(null);
    }
}
