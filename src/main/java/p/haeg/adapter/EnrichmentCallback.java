package p.haeg.adapter;

/**
 * Receives an AdContext carrying ad data.
 */
public interface EnrichmentCallback {
    void onAdDataReceived(AdContext adContext);
}
