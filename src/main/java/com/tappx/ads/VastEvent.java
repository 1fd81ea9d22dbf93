/*
 * Named VAST playback and interaction events: skip, error, click, the three quartile points and
 * completion.
 */
package com.tappx.ads;

public enum VastEvent {
    SKIPPED,
    ERROR,
    AD_CLICK,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE
}
