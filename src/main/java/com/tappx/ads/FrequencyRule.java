/*
 * Mutable settings bean for an overlay action: an on/off flag, a use limit and a ShowPolicy.
 */
package com.tappx.ads;

import java.io.Serializable;

/**
 * How many times an overlay action may be taken, and which events its uses fire.
 */
public class FrequencyRule implements Serializable {
    /**
     * The defaults are false, 0 and null until set, so a fresh rule is disabled. Serializable, so
     * it can be stored as a Serializable extra.
     */
    private boolean enabled;
    private int limit;
    private ShowPolicy showPolicy;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public ShowPolicy getShowPolicy() {
        return showPolicy;
    }

    public void setShowPolicy(ShowPolicy showPolicy) {
        this.showPolicy = showPolicy;
    }
}
