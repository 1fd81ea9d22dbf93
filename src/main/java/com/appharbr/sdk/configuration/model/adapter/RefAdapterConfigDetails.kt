package com.appharbr.sdk.configuration.model.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * One entry of the remote "adapters" list, read by Gson: the mediation adapters of one ad format,
 * each class name with the id of the ad network it loads.
 */
class RefAdapterConfigDetails {
    /**
     * Gson fills both fields by reflection, even though they are vals initialised to null.
     */
    private val format: String? = null
    private val adapters: Map<String, Int>? = null

    /**
     * Compares ignoring case; a missing or unmatched format gives null.
     */
    fun getAdFormat(): AdFormat? = AdFormat.values().firstOrNull { it.name.equals(format, ignoreCase = true) }

    fun getAdSdkByAdapterName(adapterName: String): AdSdk =
        adapters?.get(adapterName)?.let { AdSdk.valueFrom(it) } ?: AdSdk.NONE
}
