/*
 * Wraps the non-empty ads array from a successful AdRequest. The requested flag lets loadAd run
 * once, and that one run reports failure to the listener. The ad field is never assigned here, so
 * getAd returns null.
 */
package com.calsavex.ads;

import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.listeners.AdLoadListener;

import org.json.JSONArray;

/**
 * Holds the ads a request received and loads one of them, once.
 */
public class AdProvider {
    public final JSONArray ads;
    public AdLoadListener listener;
    public boolean requested;
    public AdUnit ad;

    public AdProvider(JSONArray ads) {
        this.ads = ads;
    }

    public void setAdLoadListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public AdUnit getAd() {
        return ad;
    }

    /**
     * This version's ad unit types are not part of the tree, so no received ad can be built and
     * the listener hears that the ad is unavailable.
     */
    public void loadAd() throws DioSdkException {
        // A second call throws even after the first one failed.
        if (requested) {
            throw new DioSdkException("Loading an AdProvider more than once is not allowed");
        }
        // Set before the listener is notified, so a listener that calls loadAd again gets the
        // exception.
        requested = true;
        if (listener != null) {
            // Example: three received ads produce "no ad unit type for the 3 received ads". With
            // no listener, the failure goes unreported.
            listener.onFailedToLoad(new DIOError(DioErrorCode.ErrorAdUnavailable, "no ad unit type for the " + ads.length() + " received ads"));
        }
    }
}
