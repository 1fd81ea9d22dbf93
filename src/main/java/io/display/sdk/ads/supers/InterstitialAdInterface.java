package io.display.sdk.ads.supers;

/**
 * Marks an ad shown full screen in its own activity.
 */
public interface InterstitialAdInterface {
}
