/*
 * Supplies the object to inspect for a Yandex banner. Under AdMob, GAM or MAX mediation it
 * searches the given ad view for a BannerAdView, using the Yandex banner config's md. Otherwise it
 * returns the ad view itself. The mediated ad is created by YandexAdFactory.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.banner.BannerAdView

internal class YandexBannerProvider(private val adNetworkParams: AdNetworkParams) :
    AdObjectHolder() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> loadYandexBannerView()
            else -> adNetworkParams.adView
        }
    }

    override fun getAdNetworkParams() = adNetworkParams

    override fun createMediatedAd() = YandexAdFactory().createAdapter(adNetworkParams)

    override fun createAdData() = null

    fun loadYandexBannerView(): Any? {
        // Returns null, not the ad view, when BannerAdView is missing from the classpath.
        if (!ClassChecker.isClassAvailable("com.yandex.mobile.ads.banner.BannerAdView")) return null
        val yandexBannerConfig =
            AdapterManager.getInstance().getAdapterObject(AdSdk.YANDEX, AdFormat.BANNER) as YandexBannerConfig
        // Falls back to the ad view itself when no BannerAdView is found.
        return AdObjectFactory.findObject(
            InneractiveValue.YANDEX_BANNER_STRUCTURE_DATA, BannerAdView::class.java, adNetworkParams.adView, yandexBannerConfig.obj.md
        ) ?: adNetworkParams.adView
    }
}
