/*
 * Close listener for the container that keeps a reference to the interstitial it belongs to.
 */
package io.display.sdk.ads;

import io.display.sdk.ads.components.Container;

public class CloseClickListener extends Container.OnCloseListener {

    public final InterstitialContent owner;

    public CloseClickListener(InterstitialContent owner) {
        this.owner = owner;
    }

}
