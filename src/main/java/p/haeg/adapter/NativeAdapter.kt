package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Supplies the native ad extractor and resolves the Vungle native object
 * when the ad is mediated through MAX, AdMob or GAM.
 */
class NativeAdapter(private val adNetworkParams: AdNetworkParams) : AdObjectHolder<Any>() {
    /**
     * Always returns the params given at construction, never null.
     */
    override fun getAdNetworkParams(): AdNetworkParams? = adNetworkParams

    /**
     * Native ads have no view to build, so this always returns null.
     */
    override fun createAdView(): Nothing? = null

    override fun createNativeAd(): AdObjectExtractor.AdDataPair? = AdObjectExtractor.AdDataPair(
        extractor = NativeAdSource(),
        data = NativeAdData(
            adContext = adContext,
            mediatorData = adNetworkParams.mediatorExtraData,
            format = AdFormat.NATIVE,
            payload = VungleAdPayload(AdFormat.NATIVE)
        )
    )

    /**
     * Under MAX, AdMob or GAM the native object is looked up inside the mediated view; otherwise
     * the view itself is returned.
     */
    override fun resolveAdObject(): Any? {
        val mediatorData = adNetworkParams.mediatorExtraData

        return when (mediatorData.mediation) {
            AdSdk.MAX,
            AdSdk.ADMOB,
            AdSdk.GAM -> NativeObjectResolver.resolve(
                adNetworkParams.adView!!,
                AdFormat.NATIVE,
                AdCidType.VUNGLE_NATIVE_OBJECT
            )

            else -> adNetworkParams.adView
        }
    }
}
