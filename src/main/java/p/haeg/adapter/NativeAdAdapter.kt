package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class NativeAdAdapter(override val adNetworkParams: AdNetworkParams) : AdObjectHolder() {

    override fun createAdapter(): AdDataPair {
        return AdDataPair(
            BidMachineNativeDataProvider(),
            AdDataFactory(
                adObject(),
                AdFormat.NATIVE,
                adNetworkParams.mediatorExtraData,
                NativeExtractor()
            )
        )
    }

    override fun resolveNativeParams(): Any? {
        // For ADMOB, GAM and MAX the view is only a mediator wrapper, so the native ad object is
        // resolved from it. Other SDKs pass the view itself.
        return when(adNetworkParams.mediatorExtraData.getAdSdk()) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.MAX -> {
                MediatedAdObjectResolver.getAdObject(AdFormat.NATIVE, adNetworkParams.adView)
            }
            else -> {
                adNetworkParams.adView
            }
        }
    }

    override fun createNoOp(): Nothing? {
        return null
    }
}
