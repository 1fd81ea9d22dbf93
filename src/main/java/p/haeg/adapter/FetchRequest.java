package p.haeg.adapter;

/**
 * One request an AdFetcher fetches.
 */
public class FetchRequest {
}
