package com.appharbr.sdk.configuration.model.adnetworks;

/**
 * A remote config entry for an ad network.
 */
public class RefGenericConfigAdNetworksDetails {
}
