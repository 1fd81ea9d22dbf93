// Stand-in for the AppLovin adapter of Google Mobile Ads mediation (com.google.ads.mediation:applovin,
// not served here): the engine only looks it up by type inside a mediated ad.
package com.applovin.mediation;

public class ApplovinAdapter {
}
