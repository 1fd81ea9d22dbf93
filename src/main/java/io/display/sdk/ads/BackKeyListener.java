/*
 * Closes the interstitial when the back key goes down: it reaches the ad through the close-enabled
 * listener's owner, marks it not viewable and hidden, then closes it, consuming only that key
 * event.
 */
package io.display.sdk.ads;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener for native key input, implements back key pressed event
 */

public class BackKeyListener implements View.OnKeyListener {

    public final CloseEnabledListenerImpl owner;

    public BackKeyListener(CloseEnabledListenerImpl owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            owner.owner.setViewable(false);
            owner.owner.setContainerState("hidden");
            owner.owner.closeAd();
            return true;
        } else {
            return false;
        }
    }
}
