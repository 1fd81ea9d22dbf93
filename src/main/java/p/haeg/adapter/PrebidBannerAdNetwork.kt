package p.haeg.adapter

import android.view.ViewGroup
import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * Banner adapter for Prebid whose feature chain is built in the companion before the superclass
 * runs, since no instance state exists yet.
 */
class PrebidBannerAdNetwork(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter(adNetworkParams, AdFeatureChain(createFeaturesParams(adNetworkParams))),
    AdConfigProvider {

    private val configProvider = PrebidConfigProvider(adNetworkParams)

    init {
        setupAdNetwork(adNetworkParams.getAdView(), adNetworkParams.mediatorExtraData, null)
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return configProvider.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun setupMetaData(any: Any?, data: MediatorExtraData?) {
        // biddingAd stays null when no bidding params exist; the cast of getAdData() throws if it
        // is not a PrebidMetaDataExtractor.
        biddingAd = getAdNetworkParams().getBidding()?.let {
            PrebidInAppBiddingAd(
                adParams = it,
                dataExtractor = getAdNetworkParams().getAdData() as PrebidMetaDataExtractor,
                mediatorData = data,
                type = AdType2.NATIVE_BANNER_AD
            )
        }
    }

    /**
     * Returns the view unchanged; WebView discovery only feeds webViewHandler, directly or later
     * through the async callback.
     */
    override fun bindAdView(any: Any?, adId: String?): Any? {
        val adView = any as? ViewGroup
        val webView = HtmlUtils.findWebView(adView)
        if (webView != null) {
            webViewHandler.onWebViewFound(webView)
        } else {
            // Fall back to locating the banner WebView through the configured JSON path
            run {
                val webViewConfig = getAdNetworkDetails().webViewConfig
                // Without a webViewConfig no lookup is made and no WebView is reported for this
                // view.
                if (webViewConfig != null) {
                    AdObjectFactory.findObject(
                        AdCidType.PREBID_GAM_BANNER_JSON_WEBVIEW,
                        WebView::class.java,
                        PrebidObjectProvider.instance.getPrebidObject(getAdNetworkParams()),
                        webViewConfig.jsonMD,
                        { foundWebView -> webViewHandler.onWebViewFound(foundWebView) }
                    )
                }
            }
        }

        return any
    }

    override fun prepareAdObject(adObject: Any?): Any? {
        return null
    }

    /**
     * The argument is ignored; data comes only from the bidding extractor and is null when
     * biddingAd is null or the result is not a JSONObject.
     */
    override fun extractData(data: Any): JSONObject? {
        return biddingAd?.dataExtractor?.getData() as? JSONObject
    }

    override fun getAdNetworkDetails(): RemoteConfig2 {
        return configProvider.getBidderConfig()
    }

    private fun refreshBanner() {
        configProvider.refresh()
    }

    /**
     * The config refresh runs after the base start so it follows the base setup.
     */
    override fun start() {
        super.start()
        refreshBanner()
    }

    companion object {
        private fun createFeaturesParams(adNetworkParams: AdNetworkParams): FeaturesParams {
            return FeaturesParams(
                eventBus = adNetworkParams.getEventBus(),
                scope = adNetworkParams.getScope(),
                sdkType = AdSdk.PREBID,
                uid = emptyList(),
                adFormat = AdFormat.BANNER,
                mediatedAdSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                originMediatorAdSdk = adNetworkParams.mediatorExtraData.originMediator,
                extraData = null
            )
        }
    }
}
