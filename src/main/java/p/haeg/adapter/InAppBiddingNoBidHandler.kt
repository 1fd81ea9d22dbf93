package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Ad wrapper for Nimbus banner ads.
 *
 * After load, reads the GAM banner config and, if its WebView details are present,
 * resolves the inner [WebView] ([AdCidType.NIMBUS_MRAID_BANNER_WV]) from the ad object
 * and binds it to [blockingHelper].
 */
class InAppBiddingNoBidHandler(adNetworkParams: AdNetworkParams) : AdWrapperBase(
    adNetworkParams, AdFeatureChain(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.NIMBUS,
            listOf(),
            AdFormat.BANNER,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.adUnitId,
        )
    ), false
) {
    private var gamBannerConfig: GamBannerConfig? = null

    init {
        initAd(
            adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, FileUrlEnricher()
        )
        // Unlike the Prebid interstitial adapter, the config is read after `initAd`.
        loadConfig()
    }

    override fun onAdDataBound(ad: Any?, extraData: MediatorExtraData?) {
        // Without bidding data, `adAdapter` is set to null.
        adAdapter = getNetworkParams().bidding?.let { bidding ->
            NimbusAdDataSource(bidding, getNetworkParams().adView as NimbusBidHandler2, extraData)
        }
    }

    override fun stopTracking() {
        super.stopTracking()
        // The GAM banner config is re-read after tracking stops, so the next load uses the current
        // configuration.
        loadConfig()
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        // The WebView is bound only when the GAM banner config has WebView details. Its `md` drives
        // the Nimbus MRAID WebView lookup.
        gamBannerConfig?.wvConfig?.let { detailSection ->
            AdObjectFactory.findObject(AdCidType.NIMBUS_MRAID_BANNER_WV, WebView::class.java, ad, detailSection.md) { wv -> blockingHelper.attachWebView(wv) }
        }
    }

    private fun loadConfig() {
        gamBannerConfig =
            AdapterManager.getInstance().getAdapterObject(
                AdSdk.GAM,
                AdFormat.BANNER
            ) as GamBannerConfig
    }
}
