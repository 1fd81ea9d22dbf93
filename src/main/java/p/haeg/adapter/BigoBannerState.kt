/*
 * Wraps a Bigo banner for tracking. It builds a banner feature chain, fetches the banner adapter
 * config from AdapterManager, and, when ad data is bound, installs a loader and renderer built
 * from that config. On load it looks up the banner's WebView and attaches it for blocking.
 */
package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class BigoBannerState(adNetworkParams: AdNetworkParams) : AdWrapperBase(
    adNetworkParams,
    createAdapterParams(adNetworkParams),
    false
) {

    companion object {
        private fun createAdapterParams(adNetworkParams: AdNetworkParams): AdFeatureChain {
            return AdFeatureChain(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.BIGO_ADS,
                    emptyList(),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adUnitId,
                    null
                )
            )
        }
    }

    private var bannerConfig: BannerAdapterParams? = null

    /**
     * The config is fetched before initAd because onAdDataBound and onAdLoaded read bannerConfig.
     * While it is null, no adAdapter is installed and the WebView lookup gets no path.
     */
    init {
        loadBannerConfig()
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun onAdDataBound(adData: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adData == null) return
        mediatorExtraData ?: return
        bannerConfig?.let {
            adAdapter = BigoRewardedAdLoader(
                adData, AdFormat.BANNER, mediatorExtraData, BigoRewardedRenderer(
                    AdFormat.BANNER, it, AdCidType.BIGO_BANNER_DATA
                )
            )
        }
    }

    override fun stopTracking() {
        super.stopTracking()
        // Reloads the config after tracking stops, so the next bound ad uses the current banner
        // settings.
        loadBannerConfig()
    }

    override fun onAdLoaded(adData: Any?) {
        super.onAdLoaded(adData)
        AdObjectFactory.findObject(
            AdCidType.BIGO_BANNER_WV,
            WebView::class.java,
            adData,
            bannerConfig?.wv?.md
        ) { blockingHelper.attachWebView(it) }
    }


    fun loadBannerConfig() {
        bannerConfig = AdapterManager.getInstance()
            .getAdapterObject(AdSdk.BIGO_ADS, AdFormat.BANNER) as BannerAdapterParams
    }
}
