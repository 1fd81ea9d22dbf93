/*
 * Holds one owner's player configs, one per creative type, and lets a type without its own config
 * fall back to the base one once setup has run.
 */
package com.appharbr.sdk.configuration.model.adnetworks.player

import p.haeg.adapter.AdDataType

/**
 * The player configs of one owner, one per creative type; a type with no config of its own uses
 * the base one.
 */
class RefPlayerConfigAdNetworksDetails {
    var base: RefPlayerConfigBase? = null
    var vast: RefPlayerConfigBase? = null
    var json: RefPlayerConfigBase? = null
    var mraid: RefPlayerConfigBase? = null

    /**
     * Must run after the fields are filled and before getPlayerConfig. With only base set,
     * getPlayerConfig(VAST) returns null before setup and base after it. A type that has its own
     * config keeps it.
     */
    fun setup() {
        vast = vast ?: base
        json = json ?: base
        mraid = mraid ?: base
    }

    /**
     * Types other than VAST, JSON and MRAID always get base, whether or not setup ran.
     */
    fun getPlayerConfig(adDataType: AdDataType): RefPlayerConfigBase? = when (adDataType) {
        AdDataType.VAST -> vast
        AdDataType.JSON -> json
        AdDataType.MRAID -> mraid
        else -> base
    }
}
