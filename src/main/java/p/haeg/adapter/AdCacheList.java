/*
 * An ArrayList used as a stack.
 */
package p.haeg.adapter;

import java.util.ArrayList;

/**
 * A stored list of cached entries, used as a stack while walking an ad's JSON: push adds at the
 * end and pop takes the last one off.
 */
public class AdCacheList<T> extends ArrayList<T> {
    public void push(T item) {
        add(item);
    }

    public T pop() {
        // On an empty list pop returns null instead of throwing, so a pushed null cannot be told
        // apart from an empty list.
        return isEmpty() ? null : remove(size() - 1);
    }
}
