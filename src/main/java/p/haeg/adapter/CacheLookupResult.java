/*
 * The immutable result of CacheLookup.find: isFound is true only together with a matching value,
 * and a miss always carries null.
 */
package p.haeg.adapter;

import androidx.annotation.Nullable;

/**
 * What following a cached field path gave: found or not, and the value.
 */
public class CacheLookupResult {
    private final boolean found;
    @Nullable
    private final Object value;

    public CacheLookupResult(boolean found, @Nullable Object value) {
        this.found = found;
        this.value = value;
    }

    public boolean isFound() {
        return found;
    }

    @Nullable
    public Object getValue() {
        return value;
    }
}
