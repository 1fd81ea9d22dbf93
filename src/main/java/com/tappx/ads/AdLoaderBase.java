/*
 * Drives a waterfall over a response's items. items also serves as the active flag: it is null
 * whenever no walk is running.
 */
package com.tappx.ads;

import android.content.Context;

import java.util.List;

/**
 * Walks the items of a response in order: each is offered to tryLoad, notifyError moves on to the
 * next, notifySuccess ends the walk, and when no item is left onError gets NO_FILL.
 */
public abstract class AdLoaderBase {
    private Context context;
    private List<BaseAdRequest> items;
    private int index;

    public abstract boolean tryLoad(Context context, BaseAdRequest request);

    public abstract void cancelLoading();

    public abstract void cancelPending();

    public abstract void onError(AdError error);

    public void load(Context context, AdResult result) {
        cancelLoading();
        this.context = context;
        this.items = result.getItems();
        // Starting at -1 makes the first ++index in notifyError try item 0.
        this.index = -1;
        notifyError();
    }

    public void notifySuccess() {
        items = null;
    }

    public void notifyError() {
        if (items == null) {
            return;
        }
        // For example, with three items all refused by tryLoad, index goes 0, 1, 2, reaches 3, and
        // the walk ends in NO_FILL.
        while (++index < items.size()) {
            if (tryLoad(context, items.get(index))) {
                return;
            }
        }
        items = null;
        onError(AdError.NO_FILL);
    }
}
