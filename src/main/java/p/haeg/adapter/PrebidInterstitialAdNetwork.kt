package p.haeg.adapter

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Prebid interstitial wrapper that reads bidder configs from a delegate and extracts the MRAID
 * WebView after load.
 */
class PrebidInterstitialAdNetwork(
    adNetworkParams: AdNetworkParams,
) : AdWrapperBase(
        adNetworkParams,
        AdFeatureChain(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.PREBID,
                adFactory = listOf("com.google.android.gms.ads.AdActivity"),
                adFormat = AdFormat.INTERSTITIAL,
                mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                providerName = null,
            ),
        ),
        false,
    ),
    AdConfigProvider {
    private val adNetworkDelegate: PrebidConfigProvider = PrebidConfigProvider(adNetworkParams)

    init {
        // Runs in init, so the base class is set up before any event reaches this wrapper.
        initialize(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, FileUrlEnricher())
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner,
    ): RefPlayerConfigBase = adNetworkDelegate.getPlayerConfig(adDataType, playerConfigOwner)

    override fun createBiddingData(
        adObject: Any?,
        mediatorAd: MediatorExtraData?,
    ) {
        // Stays null when the params have no bidding data.
        adController =
            adNetworkParams.bidding?.let { bidding ->
                PrebidInAppBiddingAd(
                    bidding,
                    adNetworkParams.adData as PrebidMetaDataExtractor,
                    mediatorAd,
                )
            }
    }

    override fun onAdDisplayed(adObject: Any?) {
        super.onAdDisplayed(adObject)
        // The displayed object is used when it is an Activity; otherwise the current activity is
        // looked up.
        val activity =
            if (adObject is Activity) {
                adObject
            } else {
                ActivityHolder.currentActivity()
            }

        // Throws if createBiddingData produced no controller, e.g. when bidding was null.
        adController!!.getBidderName(activity)
        adNetworkParams.eventBus.publish(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
    }

    override fun clearBidding() {
        super.clearBidding()
        // Clearing bidding also refreshes the delegate so later configs are fetched fresh.
        releaseDelegate()
    }

    override fun getAdNetworkConfigs(): RemoteConfig2 = adNetworkDelegate.getBidderConfig()

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // WebView extraction runs only when the bidder config has a WebView section; its md value
        // is the path.
        getAdNetworkConfigs().webViewConfig?.let {
            AdObjectExtractor.extract(
                adCid = AdCidType.PREBID_GAM_INTERSTITIAL_MRAID_WEBVIEW,
                adClass = WebView::class.java,
                adObject = adObject,
                path = it.md,
                callback = jsWrapperFlow::addWebView,
            )
        }
    }

    fun releaseDelegate() {
        adNetworkDelegate.refresh()
    }
}
