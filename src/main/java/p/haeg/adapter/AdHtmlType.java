/*
 * Kinds of creative HTML, split by ad format and markup.
 */
package p.haeg.adapter;

/**
 * The kind of HTML an ad's creative carries.
 */
public enum AdHtmlType {
    INTERSTITIAL_AD_JSON,
    INTERSTITIAL_VAST,
    NATIVE_BANNER_AD,
    REWARDED_AD_HTML,
    REWARDED_AD_JSON,
    REWARDED_AD_VAST;
}
