/*
 * Receives either the loaded Ad or the DIOError that explains the failure.
 */
package com.calsavex.ads.listeners;

import com.calsavex.ads.ads.Ad;
import com.calsavex.ads.exceptions.DIOError;

public interface AdLoadListener {
    void onLoaded(Ad ad);
    void onFailedToLoad(DIOError error);
}
