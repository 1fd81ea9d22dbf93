/*
 * Carries the install referrer text with two timestamps. The timestamps are fixed at construction,
 * while the referrer can be replaced later; ResponseParser reads that text and trims it into a
 * token.
 */
package com.tappx.ads;

/**
 * The install referrer with its click and install-begin timestamps.
 */
public class ReferrerInfo {
    private String referrer;
    private final long clickTimestamp;
    private final long installTimestamp;

    /**
     * Both timestamps are stored exactly as given, with no unit conversion or validation, and
     * referrer may be null.
     */
    public ReferrerInfo(String referrer, long clickTimestamp, long installTimestamp) {
        this.referrer = referrer;
        this.clickTimestamp = clickTimestamp;
        this.installTimestamp = installTimestamp;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public long getClickTimestamp() {
        return clickTimestamp;
    }

    public long getInstallTimestamp() {
        return installTimestamp;
    }
}
