/*
 * Subclasses add fields for specific kinds of value; the defaults here apply to any field the JSON
 * leaves out.
 */
package com.appharbr.sdk.configuration.model.adnetworks

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * One remote config entry for finding something in an ad object: the key or regex to look for,
 * the keys a JSON must hold, its least length (me), a list index or length (ml) and how deep the
 * reflection walk may go (md). Read from the remote JSON by Gson, field for field.
 */
open class RefGenericConfigAdNetworksDetails {
    var key: String = ""
    var keys: Array<String>? = null
    var reg: String = ""
    var rawCidRawData: String? = null
    /**
     * md defaults to 3 when the JSON gives none.
     */
    var md: Int = 3
    var me: Int = 0
    var ml: Int = 0

    /** The depth to walk for an ad of this mediator and format. */
    fun getActualMd(adSdk: AdSdk?, adFormat: AdFormat?): Int = md
}
