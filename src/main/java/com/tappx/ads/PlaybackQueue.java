/*
 * Tracks a position in an ad's ordered playback list and pairs list entries with slot data: a
 * VAST-capable entry in first place gets a slot holding the whole ad, and end-card and display
 * entries get slots holding end-card and display trackers taken in order. load must run before the
 * other methods, because they read the queue it sets. The index moves forward through seekTo, and
 * the current, next and previous entries and slots are looked up relative to it, with positions
 * outside the list giving null.
 */
package com.tappx.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaybackQueue {

    private HashMap slots = new HashMap();
    private CallbackList queue;
    private int index;

    public void load(Ad item, int index) {
        queue = item.getPlaybackQueue();
        // A negative start index is treated as 0.
        this.index = Math.max(index, 0);
        List callbacks = queue.getCallbacks();

        // Counts tracker pairs handed out; the n-th end-card or display entry takes the n-th
        // tracker from both lists. With entries [VAST, ENDCARD, DISPLAY], one end-card tracker and
        // two display trackers, ENDCARD gets pair 0 and DISPLAY gets no slot, because the end-card
        // list has run out.
        int endCardIndex = 0;
        int i = 0;
        while (i < callbacks.size()) {
            AdSpec adSpec = (AdSpec) callbacks.get(i);

            if (adSpec.supportsVast()) {
                // A VAST-capable entry is accepted only at position 0; anywhere else the queue is
                // replaced by an empty one and loading stops, while slots already stored in this
                // loop stay in the map.
                if (i != 0) {
                    reset(item);
                    return;
                }
                slots.put(adSpec, new Slot(item));
                i++;
                continue;
            } else if (adSpec.getType() != AdSpec.AdType.ENDCARD && adSpec.getType() != AdSpec.AdType.DISPLAY) {
                i++;
                continue;
            } else if (endCardIndex >= item.getEndCardTrackers().size() || endCardIndex >= item.getDisplayTrackers().size()) {
                i++;
                continue;
            } else {
                Tracker endCardTracker = (Tracker) item.getEndCardTrackers().get(endCardIndex);
                Tracker displayTracker = (Tracker) item.getDisplayTrackers().get(endCardIndex);

                slots.put(adSpec, new Slot(endCardTracker, displayTracker));
                endCardIndex++;
                i++;
                continue;
            }
        }
    }

    public AdSpec getCurrent() {
        return getItem(index);
    }

    private AdSpec getItem(int i) {
        List callbacks = queue.getCallbacks();
        // Gives null for an empty list or any index outside it, so lookups past either end return
        // null instead of throwing.
        if (callbacks.isEmpty() || i < 0 || callbacks.size() <= i) {
            return null;
        }

        return (AdSpec) callbacks.get(i);
    }

    private void reset(Ad item) {
        queue = new CallbackList(new ArrayList());
    }

    public Slot getCurrentSlot() {
        return getSlot(index);
    }

    private Slot getSlot(int i) {
        AdSpec adSpec = getItem(i);
        return adSpec != null ? (Slot) slots.get(adSpec) : null;
    }

    /**
     * With a null type the index just advances by one; otherwise it jumps to the next later entry
     * of that type, or advances by exactly one if none exists. Example: at index 0 over [VAST,
     * DISPLAY, ENDCARD], seekTo(ENDCARD) moves to 2; called again from 2 it finds nothing and
     * moves to 3, where getCurrent returns null.
     */
    public void seekTo(AdSpec.AdType type) {
        if (type == null) {
            index++;
            return;
        }

        int i = index;
        while (true) {
            i++;
            AdSpec adSpec = getItem(i);
            if (adSpec != null && adSpec.getType() == type) {
                index = i;
                return;
            }
            if (adSpec == null) {
                index++;
                return;
            }
        }
    }

    public int getIndex() {
        return index;
    }

    public Slot getNextSlot() {
        return getSlot(index + 1);
    }

    public AdSpec getNextItem() {
        return getItem(index + 1);
    }

    public Slot getPreviousSlot() {
        return getSlot(index - 1);
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * True only for a non-empty queue in which no entry supports VAST; an empty queue gives false.
     */
    public boolean hasNoInteractive() {
        if (queue.isEmpty()) {
            return false;
        }

        for (AdSpec current : (List<AdSpec>) queue.getCallbacks()) {
            if (current.supportsVast()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Filled in one of two forms: ad set for the VAST entry, or endCard and display set for
     * end-card and display entries, with the other fields left null.
     */
    public static class Slot {
        public Ad ad;
        public Tracker display;
        public Tracker endCard;

        public Slot(Ad ad) {
            this.ad = ad;
        }

        public Slot(Tracker endCard, Tracker display) {
            this.endCard = endCard;
            this.display = display;
        }
    }
}
