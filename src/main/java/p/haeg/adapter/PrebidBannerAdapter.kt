/*
 * Wraps a Prebid banner ad. The constructor builds a feature chain for the banner format with the
 * mediator SDK and ad unit id, and init calls initAd with the ad view, mediator data and a
 * FileUrlEnricher. Player and bidder settings come from a PrebidConfigProvider delegate. Once ad
 * data is bound and bidding params exist, an in-app bidding ad is built. On load, a WebView is
 * located in the ad view with the configured md and attached to blockingHelper, and stopTracking
 * also refreshes the delegate.
 */
package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidBannerAdapter(
    adNetworkParams: AdNetworkParams,
) : AdWrapperBase(
        adNetworkParams,
        AdFeatureChain(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.PREBID,
                displayActivityClassNameList = emptyList(),
                adFormat = AdFormat.BANNER,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
            ),
        ),
        false,
    ),
    AdConfigProvider {
    /**
     * Kotlin runs property initializers and init blocks in source order, so delegate is already
     * set when initAd runs below.
     */
    private val delegate: PrebidConfigProvider = PrebidConfigProvider(adNetworkParams)

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner,
    ): RefPlayerConfigBase = delegate.getPlayerConfig(adDataType, playerConfigOwner)

    init {
        initAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null,
            FileUrlEnricher(),
        )
    }

    override fun onAdDataBound(
        biddingParams: Any?,
        mediatorExtraData: MediatorExtraData?,
    ) {
        // adAdapter becomes null when there are no bidding params; otherwise adData must be a
        // PrebidMetaDataExtractor, because the cast below throws for any other type.
        adAdapter =
            getNetworkParams().bidding?.let {
                val extractor = getNetworkParams().adData
                val metaDataExtractor = extractor as PrebidMetaDataExtractor
                PrebidInAppBiddingAd(it, metaDataExtractor, mediatorExtraData)
            }
    }

    override fun getBidderConfig(): AdNetworkRemoteConfig = delegate.getBidderConfig()

    override fun stopTracking() {
        // The base class stops tracking first, then the delegate is refreshed.
        super.stopTracking()
        releaseDelegate()
    }

    override fun onAdLoaded(adView: Any?) {
        super.onAdLoaded(adView)
        val remoteSettings = getBidderConfig()
        val wvConfig = remoteSettings.webViewConfig

        // Without a webViewConfig no WebView search is made; when one is found, the lambda
        // attaches it.
        wvConfig?.let {
            AdObjectFactory.findObject(
                AdCidType.PREBID_GAM_BANNER_MRAID_WEBVIEW,
                WebView::class.java,
                adView,
                wvConfig.md,
                {
                    blockingHelper.attachWebView(it)
                },
            )
        }
    }

    private fun releaseDelegate() {
        delegate.refresh()
    }
}
