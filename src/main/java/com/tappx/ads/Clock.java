/*
 * Time source in milliseconds behind an interface, so any implementation can be supplied.
 */
package com.tappx.ads;

/**
 * Source of the current time in milliseconds.
 */
public interface Clock {
    long now();
}
