/*
 * Describes one video item of a response, holding the VAST URL to fetch and the callback specs for
 * its tracking events.
 */
package com.tappx.ads;

/**
 * A video ad item of a response: where its VAST is, and the specs told of each tracking event.
 */
public class AdConfig extends BaseAdRequest {
    /**
     * The same CallbackList type that Ad stores through its setVerification.
     */
    private CallbackList verification;
    private String vastUrl;

    public CallbackList getVerification() {
        return verification;
    }

    public void setVerification(CallbackList verification) {
        this.verification = verification;
    }

    /**
     * Where the ad's VAST document is fetched from.
     */
    public String getVastUrl() {
        return vastUrl;
    }

    public void setVastUrl(String vastUrl) {
        this.vastUrl = vastUrl;
    }
}
