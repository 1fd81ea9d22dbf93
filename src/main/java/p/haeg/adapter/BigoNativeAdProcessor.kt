/*
 * Supplies the Bigo native ad object and its data handlers for mediation. Under AdMob, GAM or MAX,
 * the Bigo NativeAd is found inside the network's ad view using the configured lookup data.
 * Otherwise the ad view itself serves as the ad object. No mediated ad wrapper is ever produced.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.NativeAd

class BigoNativeAdProcessor(private val adNetworkParams: AdNetworkParams) : AdObjectHolder() {

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createMediatedAd(): Nothing? {
        return null
    }

    override fun createAdObject(): Any? {
        // Mediators other than these three get the raw ad view unchanged.
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> createBigoNativeAd()
            else -> adNetworkParams.adView
        }
    }

    fun createBigoNativeAd(): Any? {
        return if (ClassChecker.isClassAvailable("sg.bigo.ads.api.NativeAd")) {
            val config = AdapterManager.instance.getAdapterObject(
                AdSdk.BIGO_ADS,
                AdFormat.NATIVE
            ) as LandingPageConfig
            AdObjectFactory.findObject(
                InneractiveValue.BIGO_NATIVE_OBJECT,
                NativeAd::class.java,
                adNetworkParams.adView,
                config.obj.md
            )
        } else {
            // Without the Bigo class, the adapter config is never read.
            null
        }

    }

    /**
     * Pairs a native parser with a loader built on the view from getOrCreateAdView.
     */
    override fun createAdData(): AdDataPair {
        return AdDataPair(
            BigoNativeAdParser(),
            BigoRewardedAdLoader(
                getOrCreateAdView(),
                AdFormat.NATIVE,
                adNetworkParams.mediatorExtraData,
                BigoNativeAdAdapter()
            )
        )
    }

}
