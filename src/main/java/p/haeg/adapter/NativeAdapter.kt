/*
 * createAdData pairs a Vungle native extractor with a wrapper around the ad view from
 * getOrCreateAdView. createAdObject builds the Vungle ad from the ad view with the
 * VUNGLE_NATIVE_OBJECT id under the listed mediators, and otherwise returns the ad view unchanged.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Supplies the native ad extractor and resolves the Vungle native object
 * when the ad is mediated through MAX, AdMob or GAM.
 */
class NativeAdapter(private val adNetworkParams: AdNetworkParams) : AdObjectHolder() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createMediatedAd(): Nothing? = null

    override fun createAdData(): AdDataPair? = AdDataPair(
        VungleNativeDataExtractor(),
        VungleAdWrapper(
            ad = getOrCreateAdView(),
            mediatorExtraData = adNetworkParams.mediatorExtraData,
            adFormat = AdFormat.NATIVE,
            payload = VungleAdPayload(AdFormat.NATIVE)
        )
    )

    override fun createAdObject(): Any? {
        val mediatorData = adNetworkParams.mediatorExtraData

        return when (mediatorData.mediatorSdk) {
            AdSdk.MAX,
            AdSdk.ADMOB,
            AdSdk.GAM -> VungleAdLoader.createVungleAd(
                adNetworkParams.adView!!,
                AdFormat.NATIVE,
                AdCidType.VUNGLE_NATIVE_OBJECT
            )

            else -> adNetworkParams.adView
        }
    }
}
