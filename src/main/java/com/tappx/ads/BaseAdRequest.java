package com.tappx.ads;

/**
 * One item of an ad response; remembers the response it came in.
 */
public abstract class BaseAdRequest {
    private AdResult2 result;

    public AdResult2 getResult() {
        return result;
    }

    public void setResult(AdResult2 result) {
        this.result = result;
    }
}
