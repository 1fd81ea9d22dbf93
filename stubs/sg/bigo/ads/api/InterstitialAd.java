// Stand-in for the Bigo Ads SDK (not served here): an ad; nothing ever loads one.
package sg.bigo.ads.api;

public interface InterstitialAd extends Ad {
}
