package com.appharbr.sdk.engine.mediators.admob.interstitial;

/**
 * The publisher's handle of one AdMob interstitial: it is registered with AppHarbr before the ad
 * loads, and its verdict and removal are asked for under it.
 */
public class AHAdMobInterstitialAd {
}
