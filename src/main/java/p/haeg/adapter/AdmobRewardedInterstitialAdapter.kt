package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.AdActivity

/**
 * Admob rewarded interstitial adapter; the audio track player feature is gated on the Admob
 * AdActivity class.
 */
class AdmobRewardedInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    AdWrapperBase(adNetworkParams, buildFeatureChain(adNetworkParams), false) {
    companion object {
        /**
         * Built before the base constructor runs, so only the constructor argument is used.
         */
        private fun buildFeatureChain(adNetworkParams: AdNetworkParams): AdFeatureChain =
            AdFeatureChain(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    mediationSdk = AdSdk.ADMOB,
                    requiredClasses = listOf("com.google.android.gms.ads.AdActivity"),
                    adFormat = AdFormat.REWARDED_INTERSTITIAL,
                    adSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adId = adNetworkParams.mediatorExtraData.mediatorUnitId,
                    featuresConfig = AudioTrackPlayer(
                        PlayerConfig(
                            mediationSdk = AdSdk.ADMOB,
                            adFormat = AdFormat.REWARDED_INTERSTITIAL,
                            scope = adNetworkParams.scope,
                            adCidType = AdCidType.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                            logTag = AdCidType.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString()
                        )
                    )
                )
            )
    }

    private var admobConfig: AdmobRewardedInterstitialConfig? = null

    /**
     * The config must be loaded first, because bindAd, called during session setup, passes
     * admobConfig to the JSON bridge.
     */
    init {
        loadRewardedConfig()
        createAdSession(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            AdType2.REWARDED_INTERSTITIAL_AD_HTML, null
        )
    }

    override fun bindAd(adObject: Any?, mediatorData: MediatorExtraData?) {
        metaDataBridge = AdmobJsonBridge(
            adObject,
            mediatorData,
            admobConfig,
            AdCidType.ADMOB_REWARDED_INTERSTITIAL_JSON
        )
    }

    private fun onWebViewReady(adObject: WebView?) {
        jsDetectionStrategy.bindWebView(adObject)
    }

    override fun onAdDisplayed(adObject: Any?) {
        super.onAdDisplayed(adObject)
        // AdActivity lookups are skipped when the Admob SDK class is missing.
        if (ClassChecker.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            // The current activity stands in for the ad object; it shadows the parameter.
            val adObject = ActivityHolder.activity
            val packagePrefix = AdmobRewardedInterstitialAdapter::class.java.simpleName

            // Pollers watch the activity and ExoPlayer when activityPollerConfig exists. Otherwise
            // the current activity is used directly, and only when it is an AdActivity.
            admobConfig?.activityPollerConfig?.run {
                val exoplayerPollerConfig = admobConfig?.exoplayerPollerConfig

                GamPollerHandler(
                    config = this,
                    exoplayerConfig = exoplayerPollerConfig,
                    genericConfig = admobConfig?.genericConfig,
                    scope = adNetworkParams.scope,
                    eventBus = eventBus,
                    gson = metaDataBridge
                ).startPollers(
                    adObject = adObject,
                    activityTag = "${packagePrefix}_activity",
                    exoTag = "${packagePrefix}_exoplayer"
                )
            } ?: run {
                if (adObject is AdActivity) {
                    metaDataBridge.showAd(adObject)
                    eventBus.emit(AdEventType.ON_AD_ACTIVITY_DISPLAYED, adObject)
                }
            }
        }
    }

    private fun loadRewardedConfig() {
        admobConfig = AdapterManager.getInstance()
            .getAdapterObject(
                AdSdk.ADMOB,
                AdFormat.REWARDED_INTERSTITIAL
            ) as AdmobRewardedInterstitialConfig
    }

    /**
     * Unlike the Prebid adapter, super.reset() is not called. The config is reloaded before the
     * bridge loads again.
     */
    override fun reset() {
        loadRewardedConfig()
        metaDataBridge.loadAd()
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // The !! throws when no config was loaded. The lookup uses REWARDED, not
        // REWARDED_INTERSTITIAL.
        AdObjectFactory.findObject(
            AdCidType.ADMOB_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            adObject,
            admobConfig!!.adConfigResolver.getActualMd(
                metaDataBridge.mediationSdk,
                com.appharbr.sdk.engine.adformat.AdFormat.REWARDED
            ),
            { webview ->
                onWebViewReady(webview as WebView)
            }
        )
    }
}
