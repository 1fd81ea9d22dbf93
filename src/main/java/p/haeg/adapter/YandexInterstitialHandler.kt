/*
 * Supplies the ad object and the mediated adapter for a Yandex interstitial ad. Under AdMob, GAM,
 * MAX or AdMost mediation, it searches the ad view for a Yandex InterstitialAd, using the lookup
 * data from the Yandex interstitial config. Other mediators pass the ad view through unchanged.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.interstitial.InterstitialAd

class YandexInterstitialHandler(private val adNetworkParams: AdNetworkParams) :
    AdObjectHolder() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST -> {
                loadYandexInterstitial()
            }

            else -> adNetworkParams.adView
        }
    }

    override fun getAdNetworkParams() = adNetworkParams

    override fun createAdData() = null
    override fun createMediatedAd(): YandexInterstitialAdapter {
        return YandexInterstitialAdapter(adNetworkParams)
    }

    private fun loadYandexInterstitial(): Any? {
        // Returns null when the Yandex InterstitialAd class is absent at runtime; when the search
        // finds nothing, the ad view itself is returned instead.
        return if (ClassChecker.isClassAvailable("com.yandex.mobile.ads.interstitial.InterstitialAd")) {
            (AdapterManager.getInstance().getAdapterObject(AdSdk.YANDEX, AdFormat.INTERSTITIAL) as AdNetworkConfig4)
                .let { adNetworkConfig ->
                    AdObjectFactory.findObject(
                        AdCidType.YANDEX_INTERSTITIAL_OBJECT,
                        InterstitialAd::class.java,
                        adNetworkParams.adView,
                        adNetworkConfig.obj.md
                    ) ?: adNetworkParams.adView
                }
        } else null
    }
}
