/*
 * Markup kinds that an ad's creative data is classified under, including UNKNOWN.
 */
package p.haeg.adapter;

/**
 * The markup type of an ad's creative data.
 */
public enum AdDataType {
    JSON,
    MRAID,
    UNKNOWN,
    VAST;
}
