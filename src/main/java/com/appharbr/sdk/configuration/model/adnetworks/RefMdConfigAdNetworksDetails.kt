/*
 * Adds two per-creative depths, both 3 unless the JSON sets them, alongside the inherited md.
 */
package com.appharbr.sdk.configuration.model.adnetworks

/**
 * A remote config entry giving how deep to walk an ad for each kind of creative (VAST, JSON).
 */
open class RefMdConfigAdNetworksDetails : RefGenericConfigAdNetworksDetails() {
    var vastMD: Int = 3
    var jsonMD: Int = 3
}
