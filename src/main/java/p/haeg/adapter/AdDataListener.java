package p.haeg.adapter;

/**
 * Listener interface for ad data.
 */
public interface AdDataListener {
    /**
     * Called with the ad data.
     *
     * @param adContext The context of the ad.
     * @param callback A callback to signal completion.
     */
    void onAdData(AdContext adContext, EnrichmentCallback callback);
}
