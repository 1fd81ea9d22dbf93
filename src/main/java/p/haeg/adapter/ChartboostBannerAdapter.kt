/*
 * Chooses the object to track for a Chartboost banner according to the mediator, and creates a
 * ChartboostBannerWrapper over the same params; no ad data is supplied.
 */
package p.haeg.adapter

import android.widget.FrameLayout
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.chartboost.sdk.ads.Banner

internal class ChartboostBannerAdapter(private val adNetworkParams: AdNetworkParams) :
    AdObjectHolder() {

    override fun createAdObject(): Any? {
        // AdMob yields a Chartboost Banner found inside adView, GAM yields a FrameLayout found by
        // the GAM path, and any other mediator yields adView itself.
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB -> createChartboostBanner()
            AdSdk.GAM -> createGamBanner()
            else -> adNetworkParams.adView

        }
    }

    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createMediatedAd(): ChartboostBannerWrapper {
        return ChartboostBannerWrapper(adNetworkParams)
    }

    override fun createAdData(): Nothing? {
        return null
    }

    fun createChartboostBanner(): Any? {
        // Checking the class by name first means an app without the Chartboost SDK gets null.
        return if (ClassChecker.isClassAvailable("com.chartboost.sdk.ads.Banner"))
            AdObjectFactory.findObject(
                Banner::class.java,
                adNetworkParams.adView, getBannerConfig().bannerParams.md
            )
        else null
    }

    fun createGamBanner(): Any? {
        return AdObjectFactory.findObject(
            FrameLayout::class.java,
            adNetworkParams.adView,
            getBannerConfig().gamParams.md
        )
    }

    /**
     * Read anew on each call; the cast throws if the stored object is not a
     * ChartboostBannerConfig.
     */
    fun getBannerConfig() =
        AdapterManager.getInstance()
            .getAdapterObject(AdSdk.CHARTBOOST, AdFormat.BANNER) as ChartboostBannerConfig
}
