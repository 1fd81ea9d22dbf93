// Stand-in for the AdColony SDK's interstitial (not served here): it never shows an ad.
package com.adcolony.sdk;

public class AdColonyInterstitial {
}
