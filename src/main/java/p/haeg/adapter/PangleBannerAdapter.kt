package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd

/**
 * Provides the Pangle banner ad object, extends [AdObjectHolder].
 *
 *@property adNetworkParams [AdNetworkParams] The parameters for the ad network, encapsulated in an AdNetworkParams object.
 */
class PangleBannerAdapter(private val adNetworkParams: AdNetworkParams) : AdObjectHolder() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams
    override fun createAdObject(): Any? {
        val mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk
        return when (mediatorSdk) {
            // Only under AdMob is the Pangle banner object resolved from the ad view; other
            // mediators get the view itself.
            AdSdk.ADMOB -> createBannerAd()
            else -> adNetworkParams.adView
        }
    }

    override fun createMediatedAd(): MediatedAd = PangleBannerProvider(adNetworkParams)
    override fun createAdData(): Nothing? = null

    private fun createBannerAd(): Any? {
        // Checked by name so the adapter works when the Pangle SDK is absent.
        if (ClassChecker.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {

            // The third argument is a fixed value passed as is to the factory.
            return AdObjectFactory.findObject(
                PAGBannerAd::class.java,
                adNetworkParams.adView,
                8
            )
        }
        return null
    }
}
