/*
 * Lifecycle contract: destroy frees whatever the implementer holds.
 */
package com.tappx.ads;

/**
 * Something that frees its resources when no longer needed.
 */
public interface Destroyable {
    void destroy();
}
