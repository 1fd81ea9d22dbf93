/*
 * Open listener for the container that keeps a reference to its owning interstitial.
 */
package io.display.sdk.ads;

import io.display.sdk.ads.components.Container;

public class OpenListenerImpl extends Container.OnOpenListener {

    public final InterstitialContent owner;

    public OpenListenerImpl(InterstitialContent owner) {
        this.owner = owner;
    }
}
