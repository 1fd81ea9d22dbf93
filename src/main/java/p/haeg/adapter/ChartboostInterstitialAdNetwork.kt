package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class ChartboostInterstitialAdNetwork(override val adNetworkParams: AdNetworkParams) : AdObjectHolder() {

    override fun createAdHandler(): MediatedAd {
        return ChartboostAdHandlerFactory().createAdHandler(adNetworkParams)
    }

    override fun getAdObject(): Any? {
        // Only these four mediators get the view rebuilt through the Chartboost ad config; any
        // other mediator gets the view as is.
        return when (adNetworkParams.mediatorExtraData.sdk) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.MAX,
            AdSdk.ADMOST -> {
                val ad: Any? = adNetworkParams.adView
                // A missing config leaves md null and the null is still passed on to the factory.
                val md = getChartboostConfig()?.adObjConfig?.md

                ChartboostAdFactory.INSTANCE.createAd(ad, md)
            }

            else -> adNetworkParams.adView
        }
    }

    override fun getNullAdObject(): Nothing? {
        return null
    }

    fun getChartboostConfig(): ChartboostConfig? {
        return AdapterManager.getInstance()
            .getAdapterObject(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL) as? ChartboostConfig
    }
}
