/*
 * Uses double-checked locking on a volatile field, so the factory runs under the lock and later
 * calls read the field without locking.
 */
package com.tappx.ads;

/**
 * Creates its value on first access and returns the same value afterwards.
 */
public class LazyValue {

    private final Factory factory;

    private volatile Object cachedValue;

    public LazyValue(Factory factory) {
        this.factory = factory;
    }

    public Object get() {
        Object value = cachedValue;
        if (value == null) {
            synchronized (this) {
                value = cachedValue;
                if (value == null) {
                    // A null result is not cached, so create runs again on the next call.
                    cachedValue = value = factory.create();
                }
            }
        }
        return value;
    }

    public interface Factory {
        Object create();
    }
}
