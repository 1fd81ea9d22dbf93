package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.NativeAd

/**
 * Holds a Bigo native ad, with no adapter of its own.
 */
class BigoNativeAdProcessor(override val adNetworkParams: AdNetworkParams) : AdObjectHolder() {

    override fun createAdapter(): Nothing? {
        return null
    }

    override fun getAdObject(): Any? {
        return when (adNetworkParams.adNetworkConfig.mediationSdk) {
            // Under AdMob, GAM and MAX the Bigo ad is taken from the mediation view; other
            // mediators pass the ad itself.
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> createBigoNativeAd()
            else -> adNetworkParams.adView
        }
    }

    fun createBigoNativeAd(): Any? {
        // Null when the Bigo SDK class is absent, so no Bigo type is touched without it.
        return if (ClassChecker.isClassAvailable("sg.bigo.ads.api.NativeAd")) {
            // The cast fails if the registered native config is not a BigoNativeAdConfig.
            val config = AdapterManager.instance.getAdapterObject(
                AdSdk.BIGO_ADS,
                AdFormat.NATIVE
            ) as BigoNativeAdConfig
            AdObjectFactory.findObject(
                InneractiveValue.BIGO_NATIVE_OBJECT,
                NativeAd::class.java,
                adNetworkParams.adView,
                config.adObjectConfig.md
            )
        } else {
            null
        }

    }

    override fun createAdDataPair(): AdDataPair {
        // The native format reuses the rewarded loader type, with a native format and adapter.
        return AdDataPair(
            BigoNativeAdData(),
            BigoRewardedAdLoader(
                eventBus,
                AdFormat.NATIVE,
                adNetworkParams.adNetworkConfig,
                BigoNativeAdAdapter()
            )
        )
    }

}
