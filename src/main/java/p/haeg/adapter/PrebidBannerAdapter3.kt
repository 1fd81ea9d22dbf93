/*
 * Banner adapter whose feature chain has no display activities and no player muter, with that
 * chain built inline in the superclass call. Construction loads the banner config and then calls
 * initAd with a FileUrlEnricher. onAdDataBound wraps the ad in a PrebidInAppBiddingAd. When the
 * config has a web-view entry, onAdLoaded looks up a WebView in the ad object and passes it to
 * blockingHelper.attachWebView. stopTracking reloads the config.
 */
package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class PrebidBannerAdapter3(adNetworkParams: AdNetworkParams) : AdWrapperBase(
    adNetworkParams, AdFeatureChain(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.PREBID,
            displayActivityClassNameList = emptyList(),
            adFormat = AdFormat.BANNER,
            mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
            playerMuter = null
        )
    ), false
) {

    private var prebidBannerConfig: PrebidBannerConfig? = null

    init {
        loadBannerConfig()
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, FileUrlEnricher())
    }

    override fun onAdDataBound(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // This requires the network params' adData to be a PrebidMetaDataExtractor, since the
        // plain cast throws otherwise.
        adAdapter = PrebidInAppBiddingAd(
            PrebidInAppBidding(adObject),
            getNetworkParams().adData as PrebidMetaDataExtractor,
            mediatorExtraData
        )
    }

    override fun stopTracking() {
        // The base teardown runs first, and then the config is reloaded for the next ad.
        super.stopTracking()
        loadBannerConfig()
    }

    private fun loadBannerConfig() {
        prebidBannerConfig =
            AdapterManager.getInstance().getAdapterObject(AdSdk.PREBID, AdFormat.BANNER)
                    as PrebidBannerConfig
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // Without a loaded config or a web-view config, no lookup is made.
        prebidBannerConfig?.wvConfig?.let { config ->
            AdObjectFactory.findObject(
                AdCidType.PREBID_BANNER_MRAID_WEBVIEW,
                WebView::class.java,
                adObject,
                config.md,
                blockingHelper::attachWebView
            )
        }
    }

}
