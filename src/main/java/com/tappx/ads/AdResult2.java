package com.tappx.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad response: its items in the order the server gave them.
 */
public class AdResult2 {
    private final List<BaseAdRequest> items;

    public AdResult2(List<BaseAdRequest> items) {
        this.items = items != null ? items : new ArrayList<BaseAdRequest>();
        for (BaseAdRequest item : this.items) {
            item.setResult(this);
        }
    }

    public List<BaseAdRequest> getItems() {
        return items;
    }
}
