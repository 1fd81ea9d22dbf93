/*
 * Keeps one final reference to an InterstitialContent, set once in the constructor.
 */
package io.display.sdk.ads;

/**
 * Keeps the interstitial ad whose container is waiting for its first layout.
 */
public class ContainerReadyCallback {
    public final InterstitialContent content;

    public ContainerReadyCallback(InterstitialContent content) {
        this.content = content;
    }
}
