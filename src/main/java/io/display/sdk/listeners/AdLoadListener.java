/*
 * Load result callbacks: onLoaded gets the ad, and onFailedToLoad gets no detail.
 */
package io.display.sdk.listeners;

import io.display.sdk.ads.Ad;

public interface AdLoadListener {
    void onLoaded(Ad ad);
    void onFailedToLoad();
}
