package com.appharbr.sdk.engine.mediators.adcolony.interstitial;

/**
 * The handle of one AdColony interstitial the engine watches: its mediation params carry it as the
 * ad object, and its verdict is asked for under it.
 */
public class AdColonyInterstitialWrapper {
}
