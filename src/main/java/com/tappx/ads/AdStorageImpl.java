/*
 * Serves stored values from the measurement context, where the OMID script is the only known key.
 */
package com.tappx.ads;

/**
 * Values of the measurement context, read through its provider.
 */
public class AdStorageImpl implements AdStorage {
    public static final String KEY_OMID_JS = "omid_js";

    private final OmidContextProvider provider;

    public AdStorageImpl(OmidContextProvider provider) {
        this.provider = provider;
    }

    /**
     * Unknown keys give null.
     */
    @Override
    public String get(String key) {
        // Asks the provider on every call rather than caching the script.
        return KEY_OMID_JS.equals(key) ? provider.getOmidJs() : null;
    }
}
