/*
 * Supplies the parts of a Chartboost interstitial to the AdObjectHolder base: the mediated ad
 * comes from ChartboostAdFactory2, no ad data is made, and the ad object depends on the mediator.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class ChartboostInterstitialAdNetwork(private val adNetworkParams: AdNetworkParams) : AdObjectHolder() {

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createMediatedAd(): MediatedAd {
        return ChartboostAdFactory2().createAdapter(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        // Under ADMOB, GAM, MAX and ADMOST, the ad view and the md value from the Chartboost
        // config go to ChartboostAdFactory.INSTANCE.createAd; any other mediator gets the ad view
        // unchanged.
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.MAX,
            AdSdk.ADMOST -> {
                val ad: Any? = adNetworkParams.adView
                val md = getChartboostConfig()?.adObjConfig?.md

                ChartboostAdFactory.INSTANCE.createAd(ad, md)
            }

            else -> adNetworkParams.adView
        }
    }

    override fun createAdData(): Nothing? {
        return null
    }

    /**
     * The safe cast returns null when no adapter object is registered or it is not a
     * ChartboostInterstitialConfig, and md is then passed as null.
     */
    fun getChartboostConfig(): ChartboostInterstitialConfig? {
        return AdapterManager.getInstance()
            .getAdapterObject(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL) as? ChartboostInterstitialConfig
    }
}
