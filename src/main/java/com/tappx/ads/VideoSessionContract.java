/*
 * startAd receives the ad's duration as a float, and trackEvent reports each VastEvent.
 */
package com.tappx.ads;

/**
 * Measurement of a video ad's playback.
 */
public interface VideoSessionContract {
    void startAd(float duration);

    void trackEvent(VastEvent event);
}
