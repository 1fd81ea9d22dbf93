/*
 * Supplies the myTarget native ad object, its data extractor and its handler, reading
 * MyTargetNativeConfig from AdapterManager on first use.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd

internal class MyTargetNativeAdapter2(
    private val adNetworkParams: AdNetworkParams
) : AdObjectHolder() {

    private val configHolder by lazy {
        // The hard cast throws if the registered object is null or of another type. Because of
        // lazy, this happens on first use rather than at construction.
        AdapterManager.getInstance().getAdapterObject(AdSdk.MYTARGET, AdFormat.NATIVE) as MyTargetNativeConfig
    }

    private val nativeConfig get() = configHolder

    private fun createNativeAd(): Any? {
        return if (ClassChecker.isClassAvailable(className = "com.my.target.common.BaseAd")) {
            AdObjectFactory.findObject(
                AdCidType.MYTARGET_NATIVE_AD_OBJECT,
                BaseAd::class.java,
                adNetworkParams.adView,
                nativeConfig.objectConfig.md
            )
        } else null
    }

    override fun getAdNetworkParams() = adNetworkParams

    override fun createMediatedAd(): Nothing? = null

    override fun createAdObject(): Any? = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
        // With these mediators the BaseAd is found by reflection inside the ad view, and the
        // result is null if the myTarget class is absent. Any other mediator passes the ad view
        // itself.
        AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST -> createNativeAd()
        else -> adNetworkParams.adView
    }

    override fun createAdData(): AdDataPair? = AdDataPair(
        MyTargetNativeDataExtractor(), MyTargetAdHandler(
            getOrCreateAdView(),
            AdFormat.NATIVE,
            adNetworkParams.mediatorExtraData,
            MyTargetAdData(AdFormat.NATIVE, nativeConfig)
        )
    )
}
