/*
 * Immutable network-kind value, supplied on demand through the nested Provider.
 */
package com.tappx.ads;

/**
 * The current session's network kind.
 */
public class SessionInfo {
    public final String network;

    public SessionInfo(String network) {
        this.network = network;
    }

    public interface Provider {
        SessionInfo get();
    }
}
