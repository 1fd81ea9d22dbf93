/*
 * debug is fixed at construction. blockAll can be changed later through withBlockAll, which
 * mutates and returns the same object.
 */
package com.appharbr.sdk.configuration;

/**
 * Debug switches for the engine: debug logging and blocking every ad.
 */
public class AHSdkDebug {
    private final boolean debug;
    private boolean blockAll;

    public AHSdkDebug(boolean debug) {
        this.debug = debug;
    }

    /** Blocking every ad only takes effect in debug mode. */
    public AHSdkDebug withBlockAll(boolean blockAll) {
        this.blockAll = blockAll;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isBlockAll() {
        // For example, debug false with blockAll true gives false.
        return debug && blockAll;
    }
}
