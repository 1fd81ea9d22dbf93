/*
 * Base for each item of an ad response, carrying a back link to that response and a cache
 * lifetime.
 */
package com.tappx.ads;

/**
 * One item of an ad response; remembers the response it came in.
 */
public abstract class BaseAdRequest {
    private AdResult result;
    private long ttl;

    public AdResult getResult() {
        return result;
    }

    public void setResult(AdResult result) {
        // AdResult's constructor calls this for every item it receives.
        this.result = result;
    }

    /**
     * How long the item may be cached, in milliseconds; 0 when the server gave no limit.
     */
    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }
}
