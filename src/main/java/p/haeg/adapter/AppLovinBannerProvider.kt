/*
 * Supplies the object to inspect for an AppLovin banner. Under MAX mediation it searches the given
 * ad view for an AppLovinAdView, using the md of the AppLovin banner config. Under any other
 * mediator it returns the ad view unchanged. It also exposes its params and builds an
 * AppLovinBannerAdapter as the mediated ad.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.adview.AppLovinAdView

class AppLovinBannerProvider(private val adNetworkParams: AdNetworkParams) :
    AdObjectHolder() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> loadAppLovinBannerView()
            else -> adNetworkParams.adView
        }
    }

    override fun getAdNetworkParams() = adNetworkParams

    override fun createMediatedAd() = AppLovinBannerAdapter(adNetworkParams)

    override fun createAdData() = null

    fun loadAppLovinBannerView(): Any? {
        // Returns null before the config is fetched when AppLovinAdView is not on the classpath.
        if (!ClassChecker.isClassAvailable("com.applovin.adview.AppLovinAdView")) return null
        val applovinConfig =
            (AdapterManager.getInstance().getAdapterObject(AdSdk.APPLOVIN, AdFormat.BANNER) as AppLovinBannerConfig)
        // There is no fallback here, so a failed lookup yields null rather than the ad view.
        return AdObjectFactory.findObject(
            InneractiveValue.APPLOVIN_BANNER_OBJECT, AppLovinAdView::class.java, adNetworkParams.adView, applovinConfig.objectConfig.md
        )
    }
}
