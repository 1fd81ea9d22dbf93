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
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return configProvider.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun attachListener(adView: Any?, data: MediatorExtraData?) {
        // adapter stays null when no bidding params exist; the cast of getAdData() throws if it
        // is not a PrebidMetaDataExtractor.
        adapter = getNetworkParams().bidding?.let {
            PrebidInAppBiddingAd(
                inAppBidding = it,
                dataExtractor = getNetworkParams().adData as PrebidMetaDataExtractor,
                mediatorExtraData = data,
                adObjectType = AdType2.NATIVE_BANNER_AD
            )
        }
    }

    /**
     * Returns the view unchanged; WebView discovery only feeds verificationTracker, directly or later
     * through the async callback.
     */
    override fun findAd(adObject: Any?, adId: String?): Any? {
        val adView = adObject as? ViewGroup
        val webView = HtmlUtils.findWebView(adView)
        if (webView != null) {
            verificationTracker.attachWebView(webView)
        } else {
            // Fall back to locating the banner WebView through the configured JSON path
            run {
                val webViewConfig = getBidderConfig().webViewConfig
                // Without a webViewConfig no lookup is made and no WebView is reported for this
                // view.
                if (webViewConfig != null) {
                    AdObjectFactory.findObject(
                        AdCidType.PREBID_GAM_BANNER_JSON_WEBVIEW,
                        WebView::class.java,
                        PrebidObjectProvider.getPrebidObject(getNetworkParams()),
                        webViewConfig.md,
                        { foundWebView -> verificationTracker.attachWebView(foundWebView) }
                    )
                }
            }
        }

        return adObject
    }

    override fun prepareAd(adObject: Any?): Any? {
        return null
    }

    /**
     * The argument is ignored; data comes only from the bidding extractor and is null when
     * adapter is null or the result is not a JSONObject.
     */
    override fun extractJson(data: Any): JSONObject? {
        return (adapter as? PrebidInAppBiddingAd)?.dataExtractor?.getData() as? JSONObject
    }

    override fun getBidderConfig(): AdNetworkRemoteConfig {
        return configProvider.getBidderConfig()
    }

    private fun refreshBanner() {
        configProvider.refresh()
    }

    /**
     * The config refresh runs after the base stop so it follows the base teardown.
     */
    override fun onStop() {
        super.onStop()
        refreshBanner()
    }

    companion object {
        private fun createFeaturesParams(adNetworkParams: AdNetworkParams): FeaturesParams {
            return FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.PREBID,
                displayActivityClassNameList = emptyList(),
                adFormat = AdFormat.BANNER,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuter = null
            )
        }
    }
}
