// Stand-in for the Tappx ad server, which can't be had: every ad request is answered with no fill.
package com.tappx.ads;

public class AdServerStandIn implements AdRequester {
    @Override
    public AdResult2 load(long timeout, PermissionState permissions, AdRequestParams params, AdRequestCallback listener) {
        return null;
    }

    @Override
    public AdResult2 load(AdRequestParams params, AdRequestCallback listener) {
        return null;
    }

    @Override
    public AdResult2 load(AdSource source, AdRequestParams params, AdRequestCallback listener) {
        return null;
    }

    @Override
    public AdResult2 load(AdTarget target, AdRequestParams params, AdRequestCallback listener) {
        return null;
    }

    @Override
    public void deliver(AdResult2 result) {
    }

    @Override
    public AdResult2 request(AdMetadata metadata, ResponseCallback callback, ErrorCallback errorCallback) {
        errorCallback.onError(AdError2.NO_FILL);
        return null;
    }

    @Override
    public void cancel(AdResult2 handle) {
    }

    @Override
    public void load(ResponseCallback handler, CompletionHandler completion) {
        completion.handle(null);
    }
}
