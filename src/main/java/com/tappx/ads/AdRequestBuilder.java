/*
 * Turns a unit, type, placement and app request into the AdMetadata sent to the server.
 */
package com.tappx.ads;

import com.tappx.sdk.android.AdRequest;

/**
 * Builds what is sent to the ad server for one load.
 */
public interface AdRequestBuilder {
    AdMetadata build(String adUnitId, AdType adType, String placement, AdRequest request);
}
