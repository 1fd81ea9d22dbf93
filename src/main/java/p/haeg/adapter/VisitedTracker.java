/*
 * An identity-based visited set with a size cap, for walks that must not re-enter an object.
 */
package p.haeg.adapter;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The objects a reflection walk has already entered, by identity, up to a fixed number; past it
 * nothing more is recorded.
 */
public class VisitedTracker<T> {
    private final int capacity;
    private final Set<T> visited = Collections.newSetFromMap(new IdentityHashMap<>());

    public VisitedTracker(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Once capacity items are held, later adds are dropped and contains returns false for them; a
     * capacity of 0 or less records nothing.
     */
    public void add(T item) {
        if (visited.size() < capacity) {
            visited.add(item);
        }
    }

    public boolean contains(T item) {
        return visited.contains(item);
    }

    /**
     * Emptying the set lets recording resume up to capacity.
     */
    public void clear() {
        visited.clear();
    }
}
