/*
 * Single-method contract that reports whether a network connection is available.
 */
package com.tappx.ads;

/**
 * Tells whether the device is online.
 */
public interface NetworkChecker {
    boolean isConnected();
}
