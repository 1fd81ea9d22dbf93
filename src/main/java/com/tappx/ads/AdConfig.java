package com.tappx.ads;

/**
 * A video ad item of a response with the specs told of each tracking event.
 */
public class AdConfig extends BaseAdRequest {
    private CallbackList verification;

    public CallbackList getVerification() {
        return verification;
    }

    public void setVerification(CallbackList verification) {
        this.verification = verification;
    }
}
