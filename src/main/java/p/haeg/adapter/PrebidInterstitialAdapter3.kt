package p.haeg.adapter

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidInterstitialAdapter3(
    adNetworkParams: AdNetworkParams,
) : AdNetworkAdapterBase(
    adNetworkParams,
    AdFeatureChain(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            scope = adNetworkParams.scope,
            mediatedAdSdk = AdSdk.PREBID,
            fullScreenClassNames = listOf("com.google.android.gms.ads.AdActivity"),
            adFormat = AdFormat.INTERSTITIAL,
            mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            appId = adNetworkParams.mediatorExtraData.adData,
            collectors = null
        )
    )
), PrebidBaseConfig {

    /**
     * Holds the Prebid config; clearInterstitial refreshes it after destroy.
     */
    private val prebidConfigProvider = PrebidConfigProvider(adNetworkParams)

    init {
        initialize(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase? {
        return prebidConfigProvider.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun prepareBidding(adObject: Any?, extraDataValue: MediatorExtraData?) {
        // biddingAd stays null when the mediator data has no in-app bidding. The cast throws if
        // the extractor is not a PrebidMetaDataExtractor.
        biddingAd = mediatorData.inAppBidding?.let { inAppBidding ->
            val meta = mediatorData.dataExtractor as PrebidMetaDataExtractor
            PrebidInAppBiddingAd(inAppBidding, meta, extraDataValue, AdType2.INTERSTITIAL_VAST)
        }
    }

    override fun onAdDisplayed(adObject: Any?) {
        adId = mediatorData.mediatorExtraData.placementId
        eventBus.publish(AdEventType.ON_AD_DISPLAYED, adObject)
        // Falls back to the current activity when the displayed object is not an Activity.
        val activity = (adObject as? Activity) ?: ActivityUtil.getActivity()
        biddingAd.setActivity(activity)
        eventBus.publish(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
    }

    override fun destroy() {
        super.destroy()
        clearInterstitial()
    }

    override fun getPrebidConfig(): RemoteConfig2 = prebidConfigProvider.getBidderConfig()

    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(bwAd: Any?) {
        // The parent receives the Prebid object resolved from the mediator data, not bwAd; bwAd is
        // used only to find the VAST WebView.
        super.onAdLoaded(PrebidObjectProvider.instance.getPrebidObject(mediatorData))
        // The WebView is attached to the JS wrapper only when a webViewConfig is present.
        getPrebidConfig().webViewConfig?.let { details ->
            AdObjectFactory.findObject(
                InneractiveValue.PREBID_GAM_INTERSTITIAL_VAST_WEBVIEW,
                WebView::class.java,
                bwAd,
                details.vastMD,
                jsWrapperFlow::attach
            )
        }
    }

    override fun clearInterstitial() {
        prebidConfigProvider.refresh()
    }
}
