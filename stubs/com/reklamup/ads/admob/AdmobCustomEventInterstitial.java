// Stand-in for a mediation network's AdMob interstitial custom event (not served): the class the
// app names when it adds network extras to a request.
package com.reklamup.ads.admob;

public final class AdmobCustomEventInterstitial {
}
