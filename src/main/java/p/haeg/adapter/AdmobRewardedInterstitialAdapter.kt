/*
 * Wraps an AdMob rewarded interstitial for ad-quality tracking. The feature chain, with an
 * audio-track player muter, is built from the constructor argument alone. The init reads a
 * RewardedInterstitialConfig from AdapterManager before initAd, and onAdDataBound later hands that
 * config to the RewardedInterstitialBridge. When an ad object is set, either config-driven pollers
 * start or the bridge is shown on the current AdActivity. On load, a WebView found in the ad goes
 * to blockingHelper. admobConfig and adAdapter are the state these calls share, and stopTracking
 * refreshes both.
 */
package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.AdActivity
import kotlinx.coroutines.Dispatchers

class AdmobRewardedInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    AdWrapperBase(adNetworkParams, buildFeatureChain(adNetworkParams), false) {
    companion object {
        /**
         * Runs before the base constructor, so it reads only adNetworkParams. The display activity
         * is named by the same class-name string that setAdObject checks.
         */
        private fun buildFeatureChain(adNetworkParams: AdNetworkParams): AdFeatureChain =
            AdFeatureChain(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    mediationSdk = AdSdk.ADMOB,
                    displayActivityClassNameList = listOf("com.google.android.gms.ads.AdActivity"),
                    adFormat = AdFormat.REWARDED_INTERSTITIAL,
                    adSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.mediationUnitId,
                    playerMuter = AudioTrackPlayer(
                        PlayerConfig(
                            adapterGroup = AdSdk.ADMOB,
                            adapterKey = AdFormat.REWARDED_INTERSTITIAL,
                            playerGroup = AdDataType.JSON,
                            coroutineScope = adNetworkParams.scope,
                            adCidType = AdCidType.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                            extractorContext = Dispatchers.Default,
                            dispatcher = Dispatchers.Main,
                            logTag = AdCidType.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString(),
                            playerKey = PlayerConfigOwner.AD
                        )
                    )
                )
            )
    }

    /**
     * Null until loadRewardedConfig runs, and it stays null when the manager holds no matching
     * object. Every read goes through a safe call or a nullable parameter.
     */
    private var admobConfig: RewardedInterstitialConfig? = null

    /**
     * The config must be loaded first, because onAdDataBound, called during session setup, passes
     * admobConfig to the JSON bridge.
     */
    init {
        loadRewardedConfig()
        initAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null, null
        )
    }

    /**
     * Replaces any earlier bridge. The bridge receives the object admobConfig refers to at this
     * moment, and reassigning the field later does not change that reference.
     */
    override fun onAdDataBound(adObject: Any?, mediatorData: MediatorExtraData?) {
        adAdapter = RewardedInterstitialBridge(
            adObject,
            mediatorData,
            admobConfig,
            AdFormat.REWARDED_INTERSTITIAL,
            AdCidType.ADMOB_REWARDED_INTERSTITIAL_JSON
        )
    }

    /**
     * Called only from the findObject callback in onAdLoaded, with the located WebView.
     */
    private fun onWebViewReady(adObject: WebView?) {
        blockingHelper.attachWebView(adObject)
    }

    override fun setAdObject(adObject: Any?) {
        super.setAdObject(adObject)
        // The poller and direct-show paths run only when the AdMob AdActivity class can be found.
        if (ClassChecker.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            // This shadows the parameter: from here on, adObject is the foreground activity from
            // ActivityHolder, not the object that was passed in.
            val adObject = ActivityHolder.getCurrentActivity()
            // The simple class name gives the keys "AdmobRewardedInterstitialAdapter_activity" and
            // "AdmobRewardedInterstitialAdapter_exoplayer".
            val packagePrefix = AdmobRewardedInterstitialAdapter::class.java.simpleName

            // The exoplayer and generic configs may be null here. The branch after ?: runs
            // whenever this left side is null, which includes a null admobConfig or
            // activityPollerConfig.
            admobConfig?.activityPollerConfig?.run {
                val exoplayerPollerConfig = admobConfig?.exoplayerPollerConfig

                GamPollerHandler(
                    activityDynamicPoller = this,
                    exoplayerPollerConfig = exoplayerPollerConfig,
                    genericConfig = admobConfig?.genericConfig,
                    coroutineScope = getNetworkParams().scope,
                    eventBus = getEventBus(),
                    metaDataBridge = adAdapter
                ).startPollers(
                    currentActivity = adObject,
                    activityPollerPrefKey = "${packagePrefix}_activity",
                    exoplayerPollerPrefKey = "${packagePrefix}_exoplayer"
                )
            } ?: run {
                // If the foreground activity is not an AdActivity, nothing is shown or posted.
                if (adObject is AdActivity) {
                    adAdapter.showAd(adObject)
                    getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, adObject)
                }
            }
        }
    }

    /**
     * The cast is nullable, so a missing entry leaves admobConfig null, while an entry of another
     * type throws ClassCastException.
     */
    private fun loadRewardedConfig() {
        admobConfig = AdapterManager.getInstance()
            .getAdapterObject(
                AdSdk.ADMOB,
                AdFormat.REWARDED_INTERSTITIAL
            ) as RewardedInterstitialConfig?
    }

    /**
     * Unlike the Prebid adapter, super.stopTracking() is not called. The config is reloaded before the
     * bridge loads again.
     */
    override fun stopTracking() {
        loadRewardedConfig()
        adAdapter.loadAd()
    }

    /**
     * Base handling runs first. The search then looks for a WebView under the
     * ADMOB_REWARDED_INTERSTITIAL_WEBVIEW id, and the callback casts the match before passing it
     * to onWebViewReady.
     */
    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // With no config loaded the lookup gets no depth.
        AdObjectFactory.findObject(
            AdCidType.ADMOB_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            adObject,
            admobConfig?.genericConfig?.getActualMd(
                adAdapter.mediationSdk,
                com.appharbr.sdk.engine.adformat.AdFormat.REWARDED_INTERSTITIAL
            ),
            { webview ->
                onWebViewReady(webview as WebView)
            }
        )
    }
}
