/*
 * Tries a queue of AdUnits one at a time until one preloads. loadNext removes the head unit,
 * attaches a preload listener and starts the preload. An error or no fill moves on to the next
 * unit. The listener hears onLoaded on success, or onFailedToLoad once the queue is empty, and
 * must be set before loadNext.
 */
package io.display.sdk;

import io.display.sdk.ads.AdUnit;
import io.display.sdk.exceptions.DioSdkInternalException;
import io.display.sdk.listeners.AdLoadListener;

import java.util.LinkedList;
import java.util.Queue;

public class AdProvider {
    public Queue<AdUnit> units;
    /**
     * Set by the caller before loadNext so the same provider is not started twice.
     */
    public boolean requested = false;
    public AdLoadListener listener;

    public AdUnit currentUnit;

    public AdProvider(LinkedList<AdUnit> units) {
        this.units = units;
    }

    // preloads the next queued unit, moving on to the following one on error or no fill
    public final void loadNext() {
        // Polling removes the unit from the queue: with [A, B], A is taken; if A has no fill, B is
        // tried, and if B then errors, the empty queue ends in onFailedToLoad.
        currentUnit = units.poll();
        if (currentUnit != null) {
            currentUnit.preloadListeners.add(new AdUnit.OnPreloadListener() {
                @Override public void onLoaded() {
                    if (listener != null) listener.onLoaded(currentUnit);
                }

                @Override public void onError() {
                    if (units.isEmpty()) {
                        if (listener != null) listener.onFailedToLoad();
                    } else {
                        loadNext();
                    }
                }

                @Override public void onNoFill() {
                    if (units.isEmpty()) {
                        if (listener != null) listener.onFailedToLoad();
                    } else {
                        loadNext();
                    }
                }
            });

            try {
                // A thrown preload ends the load at once, without trying the remaining units.
                currentUnit.preload();
            } catch (DioSdkInternalException e) {
                listener.onFailedToLoad();
            }
        } else {
            // no units to try to load
            if (listener != null) listener.onFailedToLoad();
        }
    }
}
