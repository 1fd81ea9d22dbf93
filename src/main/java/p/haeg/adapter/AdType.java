/*
 * Kinds of creative an extractor can report, with UNKNOWN as the default.
 */
package p.haeg.adapter;

/**
 * The kind of creative extracted from an ad.
 */
public enum AdType {
    INTERSTITIAL_AD_JSON,
    INTERSTITIAL_VAST,
    MRAID,
    NATIVE_AD,
    NATIVE_BANNER_AD,
    NORMAL,
    REWARDED_AD_JSON,
    UNKNOWN,
    VIDEO;
}
