// Stand-in for Google Mobile Ads' AdMobAdapter (play-services-ads does not resolve here): the
// class the app names when it adds network extras to a request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
