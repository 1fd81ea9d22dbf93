/*
 * Request result callbacks: onAdReceived gets a provider, and onNoAds is called when none comes
 * back.
 */
package io.display.sdk.listeners;

import io.display.sdk.AdProvider;

public interface AdRequestListener {
    void onAdReceived(AdProvider provider);
    void onNoAds();
}
