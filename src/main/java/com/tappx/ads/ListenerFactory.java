/*
 * Static registry from int ids to close callbacks; the id can go into an Intent and be turned back
 * into the callback.
 */
package com.tappx.ads;

import android.util.SparseArray;

/**
 * Hands playback callbacks to the ad activity by id, since an Intent cannot carry them.
 */
public class ListenerFactory {
    private static final SparseArray<RewardedPresenter.CloseCallback> CALLBACKS = new SparseArray<>();
    /**
     * Ids start at 1 and only grow, so none is reused unless the counter overflows.
     */
    private static int nextId = 1;

    /**
     * All three methods share one lock, so ids stay unique across threads.
     */
    public static synchronized Integer register(RewardedPresenter.CloseCallback callback) {
        int id = nextId++;
        CALLBACKS.put(id, callback);
        return id;
    }

    public static synchronized void unregister(Integer id) {
        if (id != null) {
            CALLBACKS.remove(id);
        }
    }

    /**
     * The callback registered under the id, or null.
     */
    public static synchronized RewardedPresenter.CloseCallback create(int id) {
        // Null once the id has been unregistered.
        return CALLBACKS.get(id);
    }
}
