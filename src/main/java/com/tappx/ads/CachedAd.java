/*
 * Wraps a response's item list for reuse; isInvalid reports an empty list.
 */
package com.tappx.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a response kept for later loads of the same unit.
 */
public class CachedAd {
    private final List<BaseAdRequest> items;

    public CachedAd(List<BaseAdRequest> items) {
        // A null list becomes empty, so getItems never returns null and isInvalid is then true.
        this.items = items != null ? items : new ArrayList<BaseAdRequest>();
    }

    public List<BaseAdRequest> getItems() {
        return items;
    }

    /**
     * A response without items has nothing to serve again.
     */
    public boolean isInvalid() {
        return items.isEmpty();
    }
}
