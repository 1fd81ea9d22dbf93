// Stand-in for the Google Mobile Ads Mintegral mediation adapter's rewarded ad (not served here):
// only the type the engine looks for inside a mediated ad.
package com.google.ads.mediation.mintegral.mediation;

public class MintegralRewardedAd {
}
