/*
 * Mutable holder of flags and a value for a creative; each flag starts false.
 */
package com.tappx.ads;

public class CreativeFlags {
    public boolean hasSound = false;

    public boolean hasClickThrough = false;

    public boolean hasTracking = false;

    public String value;
}
