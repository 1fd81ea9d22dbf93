package com.appharbr.sdk.configuration.model.adnetworks

/**
 * A remote config entry for reading a JSON (a creative's data) out of an ad.
 */
open class RefJsonConfigAdNetworksDetails : RefGenericConfigAdNetworksDetails() {
    /** The key of the value read from the found JSON. */
    var value: String = ""
}
