package com.tappx.ads;

/**
 * Classes whose monitors guard the SDK's singletons.
 */
public class SingletonLocks {

    /**
     * Guards singletons built from a Context.
     */
    public static class ContextLock {
    }
}
