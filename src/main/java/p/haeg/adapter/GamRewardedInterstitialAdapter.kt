/*
 * Wraps a GAM rewarded interstitial ad so it can be tracked and blocked. The constructor builds a
 * feature chain whose player muter is an AudioTrack-based player, loads the rewarded interstitial
 * config from AdapterManager and then calls initAd. When ad data is bound, a
 * RewardedInterstitialBridge built with that config becomes the ad adapter. Setting the ad object
 * starts activity and ExoPlayer pollers, and a loaded ad is searched for a WebView, which is
 * handed to the blocking helper. The config must be loaded before initAd, because the bridge, the
 * pollers and the WebView lookup all read rewardedConfig.
 */
package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class GamRewardedInterstitialAdapter(adNetworkParams: AdNetworkParams) : AdWrapperBase(
    adNetworkParams,
    createFeatureChain(adNetworkParams),
    false
) {
    /**
     * Stays null when AdapterManager holds no object for GAM rewarded interstitial; every reader
     * handles that null.
     */
    private var rewardedConfig: GamRewardedInterstitialConfig? = null
    init {
        // Runs before initAd, so a bridge or poller created from here on gets the current config.
        loadRewardedConfig()
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    public override fun onAdDataBound(adObject: Any?, mediationExtraData: MediatorExtraData?) {
        // Each call replaces the previous adapter, and the new one keeps the rewardedConfig value
        // current at this moment, which may be null.
        adAdapter = RewardedInterstitialBridge(
            adObject,
            mediationExtraData,
            rewardedConfig,
            AdFormat.REWARDED_INTERSTITIAL,
            AdCidType.GAM_REWARDED_INTERSTITIAL_JSON
        )
    }

    override fun setAdObject(adObject: Any?) {
        super.setAdObject(adObject)
        // Pollers start only when the GMS AdActivity class is present; otherwise only the base
        // handling runs.
        if (ClassChecker.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            val adapterName = GamRewardedInterstitialAdapter::class.java.simpleName

            // Nothing starts when the config or its activity poller config is null; the ExoPlayer
            // poller config may still be null and is passed on as it is.
            rewardedConfig?.let { config ->
                config.activityPollerConfig?.let {
                    GamPollerHandler(
                        it,
                        config.exoplayerPollerConfig,
                        config.genericConfig,
                        getNetworkParams().scope,
                        getEventBus(),
                        adAdapter
                    ).startPollers(
                        ActivityHolder.getCurrentActivity(),
                        "${adapterName}_activity",
                        "${adapterName}_exoplayer"
                    )
                }
            }
        }
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // The last argument is null when the config or its generic config is missing; the lambda
        // receives each WebView that is found.
        AdObjectFactory.findObject(
            AdCidType.GAM_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            adObject,
            rewardedConfig?.genericConfig?.getActualMd(adAdapter.mediationSdk, AdFormat.REWARDED_INTERSTITIAL)
        ) {
            blockingHelper.attachWebView(it)
        }
    }

    override fun stopTracking() {
        // The config is read again before loading, so a config change since construction is picked
        // up here.
        loadRewardedConfig()
        adAdapter.loadAd()
    }

    private fun loadRewardedConfig() {
        rewardedConfig = AdapterManager.getInstance().getAdapterObject(
            AdSdk.GAM,
            AdFormat.REWARDED_INTERSTITIAL
        ) as GamRewardedInterstitialConfig?
    }

    companion object {


        private fun createFeatureChain(adNetworkParams: AdNetworkParams): AdFeatureChain {
            // One value serves both as the reflection id and, as a string, as the log tag.
            val adCidType = AdCidType.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK
            // Ties the chain to the adapter's event bus and scope and names AdActivity as the
            // activity that displays the ad.
            val featuresParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.GAM,
                displayActivityClassNameList = listOf("com.google.android.gms.ads.AdActivity"),
                adFormat = AdFormat.REWARDED_INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuter = AudioTrackPlayer(
                    PlayerConfig(
                        adapterGroup = AdSdk.GAM,
                        adapterKey = AdFormat.REWARDED_INTERSTITIAL,
                        playerGroup = AdDataType.JSON,
                        coroutineScope = adNetworkParams.scope,
                        adCidType = adCidType,
                        extractorContext = Dispatchers.Default,
                        dispatcher = Dispatchers.Main,
                        logTag = adCidType.toString(),
                        playerKey = PlayerConfigOwner.AD,
                    )
                )
            )


            return AdFeatureChain(featuresParams)
        }
    }
}
