/*
 * Supplies NativeAdHolder with the tag lookup of the InMobi native config. Loading, binding and
 * clearing are done by the base class.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Data of an InMobi native ad: the ad JSON found in the ad object under the given id, read with
 * the "tag" section of the InMobi native config. Binds once until cleared.
 */
class InMobiNativeLoader(
    private val config: InMobiNativeSource?,
    mediationSdk: AdSdk,
    adFormat: AdFormat,
    jsonId: AdCidType,
) : NativeAdHolder(mediationSdk, adFormat, jsonId) {

    /**
     * A null config gives a null tag config.
     */
    override fun tagConfig() = config?.jsonConfig

    /** The ad JSON as text; empty before a load or after clearing. */
    fun getAdData(): String = getJson()
}
