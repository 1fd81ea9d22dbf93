/*
 * Looks up stored SDK values by string key.
 */
package com.tappx.ads;

/**
 * Read access to values the SDK keeps for its ad sessions.
 */
public interface AdStorage {
    String get(String key);
}
