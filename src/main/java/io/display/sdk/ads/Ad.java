/*
 * Base state shared by all ad types: identifiers, the raw data and offering JSON, load, impression
 * and render flags, the banner or interstitial kind, and the listener for ad events.
 */
package io.display.sdk.ads;

import android.content.Context;

import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.listeners.AdEventListener;

import org.json.JSONObject;

/**
 * What every ad carries: its ids, data, state flags and event listener.
 */
public abstract class Ad {
    public String id;
    public String placementId;
    public String requestId;
    public JSONObject data;
    public JSONObject offering;

    public boolean loaded;
    public boolean impressed;
    public boolean beenRendered;
    public boolean isInterstitial;
    public boolean isBanner;

    public AdEventListener eventListener;

    /**
     * The base version does nothing and throws nothing.
     */
    public void createAdView(Context context) throws AdViewException {}

    /**
     * "normal" or "translucent": which activity shows the ad.
     */
    public String getActivityType() {
        return "normal";
    }
}
