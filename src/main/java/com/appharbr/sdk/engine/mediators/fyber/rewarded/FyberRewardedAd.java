/*
 * Pairs a Fyber rewarded ad with its placement id, which is fixed at construction and never
 * changes afterwards.
 */
package com.appharbr.sdk.engine.mediators.fyber.rewarded;

/**
 * The handle of one Fyber rewarded placement the engine watches: its mediation params carry it as
 * the ad object, and the placement id names the ad in its reports.
 */
public class FyberRewardedAd {

    private final String placementId;

    public FyberRewardedAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
