/*
 * Supplies the native ad format's pieces to AdObjectHolder. These are a data pair of a BidMachine
 * native provider and ad data built from the held ad view, plus the ad object itself.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class NativeAdAdapter(private val adNetworkParams: AdNetworkParams) : AdObjectHolder() {

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdData(): AdDataPair {
        return AdDataPair(
            BidMachineNativeDataProvider(),
            BidMachineAdData(
                getOrCreateAdView(),
                AdFormat.NATIVE,
                adNetworkParams.mediatorExtraData,
                NativeExtractor()
            )
        )
    }

    override fun createAdObject(): Any? {
        // For ADMOB, GAM and MAX mediation the factory builds the object from the ad view. Any
        // other mediator gets the ad view itself.
        return when(adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.MAX -> {
                BidMachineAdFactory.createAdObject(AdFormat.NATIVE, adNetworkParams.adView)
            }
            else -> {
                adNetworkParams.adView
            }
        }
    }

    override fun createMediatedAd(): Nothing? {
        return null
    }
}
