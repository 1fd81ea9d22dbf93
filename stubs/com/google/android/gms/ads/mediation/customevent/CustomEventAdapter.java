// Stand-in for Google Mobile Ads (not served here): the adapter that hosts a custom event.
package com.google.android.gms.ads.mediation.customevent;

/**
 * Empty here, unlike Google Mobile Ads, whose class implements the banner, interstitial and native
 * mediation adapters.
 */
public class CustomEventAdapter {
}
