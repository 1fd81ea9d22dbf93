/*
 * Adapter for Prebid rewarded VAST ads shown through GAM. Its feature chain carries an
 * AudioTrackPlayer keyed to Prebid's VAST player config. On load it passes the Prebid object to
 * the base class and looks for the ad's WebView to attach to jsWrapperFlow. On display it updates
 * the ad view, posts display events, shows the bidding wrapper on the activity, and starts a
 * poller that searches that activity for the player view and posts what it finds. Bidder and
 * player configs both come from PrebidConfigProvider.
 */
package p.haeg.adapter

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class PrebidRewardedVastAdapter2(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapterBase(
        adNetworkParams,
        AdFeatureChain(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                listOf("com.google.android.gms.ads.AdActivity"),
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.adUnitId,
                AudioTrackPlayer(
                    PlayerConfig(
                        adapterGroup = AdSdk.GAM,
                        adapterKey = AdFormat.REWARDED,
                        playerGroup = AdDataType.VAST,
                        coroutineScope = adNetworkParams.scope,
                        adCidType = AdCidType.GAM_PREBID_REWARDED_VAST_AUDIO_TRACK,
                        extractorContext = Dispatchers.IO,
                        dispatcher = Dispatchers.Main,
                        logTag = AdCidType.GAM_PREBID_REWARDED_VAST_AUDIO_TRACK.toString(),
                        playerKey = PlayerConfigOwner.PREBID
                    )
                )
            )
        )
    ),
    AdConfigProvider {

    /**
     * Source of bidder and player configs; stopPlayerPoller only calls refresh on it.
     */
    private val playerConfigManager = PrebidConfigProvider(adNetworkParams)

    init {
        // Runs after playerConfigManager is assigned above, since property initializers and init
        // blocks execute in declaration order.
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun createAdWrapper(
        interceptedAdSourceView: Any?,
        mediatorExtraData: MediatorExtraData?
    ) {
        // No bidding params means adWrapper becomes null; the adData cast only runs, and can only
        // throw, when bidding is present.
        val prebidBidding =
            adNetworkParams.bidding?.let { bidding ->
                PrebidInAppBiddingAd(
                    bidding,
                    adNetworkParams.adData as PrebidMetaDataExtractor,
                    mediatorExtraData,
                    AdType2.REWARDED_AD_VAST
                )
            }
        adWrapper = prebidBidding
    }

    override fun onAdDisplayed(mediatorAdDisplayer: Any?) {
        // The mediator's ad object, when present, becomes the current ad view before any event is
        // posted.
        adNetworkParams.mediatorExtraData.adObject?.let { adNetworkParams.setAdView(it) }
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, mediatorAdDisplayer)
        // The displaying activity is preferred; otherwise the current one is used, which may be
        // null.
        val activity =
            if (mediatorAdDisplayer is Activity) mediatorAdDisplayer else ActivityHolder.getCurrentActivity()
        adWrapper?.showAd(activity)

        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
        startPlayerDataPoller(activity)
    }

    fun startPlayerDataPoller(activity: Activity?) {
        // With no activity there is no view tree to search, so no poller starts.
        if (activity == null) {
            return
        }

        val playerConfig =
            getPlayerConfig(
                AdDataType.VAST,
                PlayerConfigOwner.PREBID
            )
        // Class names of the player view to search for; null becomes an empty array in the finder
        // below.
        val playerViewClassName: Array<String>? =
            playerConfig.playerViewPackageKeys

        // Without an adPollerConfig no poller is created.
        val config = getBidderConfig().adPollerConfig
        // Polls the activity until the player view shows up, then reports it
        config?.let {
            DynamicPoller.create(
                DynamicPollerParams(
                    it.timeoutMS,
                    it.initialDelayMS,
                    it.delayMultiplayer.toInt(),
                    adNetworkParams.scope,
                    PrebidRewardedVastAdapter2::class.java.name,
                    "Google Prebid Exoplayer DynamicPoller"
                ),
                {
                    ViewFinder.findView(activity, playerViewClassName ?: emptyArray())
                },
                { adDataHolder ->
                    adDataHolder?.let {
                        getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, it)
                    }
                }
            )
        }
    }

    override fun releaseResources() {
        // Base cleanup runs before the poller is stopped.
        super.releaseResources()
        stopPlayerPoller()
    }

    override fun getBidderConfig(): AdNetworkRemoteConfig {
        return playerConfigManager.getBidderConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase = playerConfigManager.getPlayerConfig(adDataType, playerConfigOwner)

    override fun onAdLoaded(interceptedAdSourceView: Any?) {
        // The base class receives the Prebid object for these params, while the intercepted view
        // is still what the WebView search below starts from.
        super.onAdLoaded(PrebidObjectProvider.getPrebidObject(adNetworkParams))
        val webViewConfig = getBidderConfig().webViewConfig

        // Without a webViewConfig no WebView search happens.
        webViewConfig?.let {
            AdObjectFactory.findObject(
                AdCidType.PREBID_GAM_REWARDED_VAST_WEBVIEW,
                WebView::class.java,
                interceptedAdSourceView,
                it.md,
                {
                    // Here it is the callback's found object, shadowing the config, and it is cast
                    // to WebView.
                    jsWrapperFlow.attachWebView(it as WebView)
                },
            )
        }
    }

    fun stopPlayerPoller() {
        playerConfigManager.refresh()
    }
}
