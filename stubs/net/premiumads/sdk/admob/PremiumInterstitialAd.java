// Stand-in for a mediation network's AdMob interstitial adapter (not served): the class the app
// names when it adds network extras to a request.
package net.premiumads.sdk.admob;

public final class PremiumInterstitialAd {
}
