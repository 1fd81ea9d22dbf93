// Stand-in for the AppLovin adapter of Google mediation (not served here): the engine only looks
// for objects of this type inside an ad.
package com.google.ads.mediation.applovin;

public class AppLovinMediationAdapter {
}
