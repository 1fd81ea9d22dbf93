/*
 * Abstract base of every ad: it holds the listener that ad events go to, and subclasses decide how
 * showAd presents the ad.
 */
package com.calsavex.ads.ads;

import android.content.Context;

import com.calsavex.ads.listeners.AdEventListener;

/**
 * What every ad of this SDK version offers: showing it and hearing its events.
 */
public abstract class Ad {
    public AdEventListener eventListener;

    public void setEventListener(AdEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public abstract void showAd(Context context);
}
