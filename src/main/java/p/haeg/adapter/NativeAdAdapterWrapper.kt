/*
 * Gives the engine a native ad's parts: the ad view passed in, used as is as the ad object; the
 * data pair handed to the constructor, which may be null; and no mediated ad.
 */
package p.haeg.adapter

/**
 * Holder of a native ad whose data pair (JSON extractor and ad wrapper) is built by the factory;
 * a native ad has no mediated ad handler.
 */
class NativeAdAdapterWrapper(
    private val adNetworkParams: AdNetworkParams,
    private val adDataPair: AdDataPair?,
) : AdObjectHolder() {

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createMediatedAd(): Nothing? = null

    override fun createAdData(): AdDataPair? = adDataPair

    override fun createAdObject(): Any? = adNetworkParams.adView
}
