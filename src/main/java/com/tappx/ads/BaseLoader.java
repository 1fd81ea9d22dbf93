/*
 * Abstract walker over a response's items. load starts a fresh walk, moveToNext continues after a
 * failed item, advance ends the walk after a success, and release or destroy cancel work in
 * flight.
 */
package com.tappx.ads;

import android.content.Context;

import java.util.List;

/**
 * Walks the items of a response in order: each is offered to startLoad, a failed load moves on to
 * the next, and when none is left the load fails with NO_FILL.
 */
public abstract class BaseLoader {
    private Context context;
    private List<BaseAdRequest> items;
    private int index;

    public abstract boolean startLoad(Context context, BaseAdRequest request);

    public abstract void notifyError(AdError error);

    public abstract void cancelCurrent();

    public abstract void cancelPending();

    public void load(Context context, AdResult result) {
        cancelCurrent();
        this.context = context;
        this.items = result.getItems();
        // Set to -1 because moveToNext pre-increments, so the first item tried is index 0.
        this.index = -1;
        moveToNext();
    }

    /**
     * Tries the following items; reports NO_FILL when none of them starts.
     */
    public void moveToNext() {
        // A null list means no walk is active, so late calls after advance, destroy or a finished
        // walk do nothing.
        if (items == null) {
            return;
        }
        while (++index < items.size()) {
            if (startLoad(context, items.get(index))) {
                return;
            }
        }
        // Cleared before notifyError so that a call back into moveToNext from the error handler
        // cannot report NO_FILL twice. Example: with three items where only the third starts,
        // index stays at 2; a later moveToNext reaches 3 and fails.
        items = null;
        notifyError(AdError.NO_FILL);
    }

    /**
     * Ends the walk once an item has loaded.
     */
    public void advance() {
        items = null;
    }

    public void release() {
        cancelCurrent();
        cancelPending();
    }

    public void destroy() {
        release();
        items = null;
    }
}
