/*
 * Callbacks for a shown ad. Only onError has an empty default, so implementers may leave it out.
 */
package io.display.sdk.listeners;

import io.display.sdk.ads.Ad;

public interface AdEventListener {
    void onShown(Ad ad);
    void onFailedToShow(Ad ad);
    void onAdCompleted(Ad ad);
    void onClicked(Ad ad);
    void onClosed(Ad ad);
    default void onError(Ad ad) {}
}
