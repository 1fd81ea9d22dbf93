/*
 * Asynchronous referrer lookup that answers through a callback with either referrer info or a
 * failure status.
 */
package com.tappx.ads;

public interface ReferrerSource {

    void requestReferrer(ReferrerCallback callback);

    interface ReferrerCallback {

        void onReferrer(ReferrerInfo referrerInfo);

        void onError(ReferrerStatus result);

        enum ReferrerStatus {NOT_SUPPORTED, UNAVAILABLE, UNKNOWN}
    }
}
