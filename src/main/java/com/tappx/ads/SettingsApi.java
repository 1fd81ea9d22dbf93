/*
 * Plain mutable holder with public fields; every flag defaults to false and referrer defaults to
 * null.
 */
package com.tappx.ads;

/**
 * Options of one install referrer request: debug logging, forcing a new lookup, whether it came
 * from a broadcast, and a referrer given in place of the store's.
 */
public class SettingsApi {
    public boolean debug;
    public boolean force;
    public boolean fromIntent;
    public String referrer;
}
