/*
 * Receives the AdProvider for a successful ad request, or a DIOError when none arrives.
 */
package com.calsavex.ads.listeners;

import com.calsavex.ads.AdProvider;
import com.calsavex.ads.exceptions.DIOError;

public interface AdRequestListener {
    void onAdReceived(AdProvider provider);
    void onNoAds(DIOError error);
}
