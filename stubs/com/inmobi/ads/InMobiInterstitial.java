// Stand-in for the InMobi SDK's interstitial (not served here): it never loads an ad.
package com.inmobi.ads;

public class InMobiInterstitial {
}
