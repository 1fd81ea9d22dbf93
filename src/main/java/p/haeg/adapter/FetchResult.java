package p.haeg.adapter;

/**
 * What an AdFetcher's fetch returns.
 */
public class FetchResult {
}
