/*
 * Close-enabled listener holding its interstitial, which BackKeyListener reaches through the owner
 * field.
 */
package io.display.sdk.ads;

import io.display.sdk.ads.components.Container;

public class CloseEnabledListenerImpl extends Container.OnCloseEnabledListener {

    public final InterstitialContent owner;

    public CloseEnabledListenerImpl(InterstitialContent owner) {
        this.owner = owner;
    }
}
