// Stand-in for PubMatic's application info model (the SDK is not served here).
package com.pubmatic.sdk.common.models;

import java.net.URL;

public class POBApplicationInfo {
    /**
     * The URL is dropped; the real info keeps it.
     */
    public void setStoreURL(URL storeURL) {
    }
}
