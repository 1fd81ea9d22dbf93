/*
 * Pairs a Fyber interstitial with its placement id, fixed at construction. The constructor doesn't
 * check it, so it may be null.
 */
package com.appharbr.sdk.engine.mediators.fyber.interstitial;

/**
 * The handle of one Fyber interstitial placement the engine watches: its mediation params carry it as
 * the ad object, and the placement id names the ad in its reports.
 */
public class FyberInterstitialAd {

    private final String placementId;

    public FyberInterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
