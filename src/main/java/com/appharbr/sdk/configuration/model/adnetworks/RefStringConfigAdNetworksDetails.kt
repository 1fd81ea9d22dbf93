package com.appharbr.sdk.configuration.model.adnetworks

/**
 * A remote config entry for reading a string (a creative id, a tag) out of an ad.
 */
open class RefStringConfigAdNetworksDetails : RefGenericConfigAdNetworksDetails()
