package p.haeg.adapter;

/**
 * Receives an OpenAdContext carrying ad data.
 */
public interface EnrichmentCallback {
    void onAdDataReceived(OpenAdContext adContext);
}
