/*
 * Supplies the ad object and the ad data for an InMobi native ad held through AdObjectHolder.
 * createAdObject looks for the raw InMobiNative only when AdMob or GAM mediates. Under any other
 * mediator it passes the ad view through unchanged. createAdData pairs a JSON extractor with an
 * InMobiNativeAd built from getOrCreateAdView, and no mediated ad is made.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiNative

class InMobiNativeAdapter(private val adNetworkParams: AdNetworkParams) :
    AdObjectHolder() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdData(): AdDataPair {
        return AdDataPair(
            JsonAdDataExtractor(),
            InMobiNativeAd(getOrCreateAdView(), adNetworkParams.mediatorExtraData)
        )
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM -> loadInMobiNative()
            else -> adNetworkParams.adView
        }
    }
    override fun createMediatedAd(): Nothing? {
        return null
    }

    fun getInMobiConfig(): InMobiNativeSource? {
        val adapter =
            AdapterManager.getInstance().getAdapterObject(AdSdk.INMOBI, AdFormat.NATIVE)
        return adapter as? InMobiNativeSource
    }
    fun loadInMobiNative(): Any? {
        if (ClassChecker.isClassAvailable("com.inmobi.ads.InMobiNative")) {
            return if (adNetworkParams.adView is InMobiNative) {
                adNetworkParams.adView
            } else {
                // When the view is not itself an InMobiNative, it is searched with md from the
                // registered InMobi native config, or 0 when that adapter is absent or of another
                // type.
                AdObjectFactory.findObject(
                    AdCidType.INMOBI_NATIVE_AD_OBJECT,
                    InMobiNative::class.java,
                    adNetworkParams.adView,
                    getInMobiConfig()?.objConfig?.md ?: 0
                )
            }
        }
        // Null when the InMobi native class is not on the classpath.
        return null
    }
}
