/*
 * Single hook told when an ad request starts; ServiceRegistry supplies an implementation that does
 * nothing.
 */
package com.tappx.ads;

/**
 * Told when an ad request goes out to the server.
 */
public interface TaskScheduler {
    void onRequestStarted();
}
