/*
 * Callbacks for an ad's display lifecycle: subclasses must handle five ad events, while sound
 * toggling does nothing unless overridden.
 */
package com.calsavex.ads.listeners;

import com.calsavex.ads.ads.Ad;

public abstract class AdEventListener {
    public abstract void onShown(Ad ad);
    public abstract void onFailedToShow(Ad ad);
    public abstract void onAdCompleted(Ad ad);
    public abstract void onClicked(Ad ad);
    public abstract void onClosed(Ad ad);
    public void onSoundToggle(boolean isClosed){}
}
