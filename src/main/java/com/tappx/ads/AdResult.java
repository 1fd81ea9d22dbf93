/*
 * Holds a response's items and links each one back to it, so that an item can reach its response
 * later.
 */
package com.tappx.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad response: its items in the order the server gave them.
 */
public class AdResult {
    private final List<BaseAdRequest> items;

    public AdResult(List<BaseAdRequest> items) {
        // A null list becomes empty, which isNoFill then reports as a no-fill.
        this.items = items != null ? items : new ArrayList<BaseAdRequest>();
        for (BaseAdRequest item : this.items) {
            item.setResult(this);
        }
    }

    public List<BaseAdRequest> getItems() {
        return items;
    }

    /**
     * A response without items is a no-fill.
     */
    public boolean isNoFill() {
        return items.isEmpty();
    }

    /**
     * The items to keep for later loads of the same unit, or null when there is nothing to keep.
     */
    public CachedAd getCacheData() {
        // Wraps the same list, not a copy.
        return isNoFill() ? null : new CachedAd(items);
    }
}
