/*
 * Wraps a Bigo rewarded ad for verification. The companion builds the feature chain during
 * supertype construction, using both Bigo ad activity class names and a BigoVideoMuteHandler. The
 * init block loads the rewarded config from AdapterManager before calling initAd, and onInit
 * reloads it. To show the ad, the adapter needs an activity: it takes it from the ad object or
 * from ActivityHolder, or polls for one. Only then does it show the wrapper, post the activity and
 * player-data events, and start web view extraction using the config's md value.
 */
package p.haeg.adapter

import kotlinx.coroutines.Dispatchers
import android.app.Activity
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class BigoRewardedAdapter(adNetworkParams: AdNetworkParams) : AdNetworkAdapterBase(
    adNetworkParams,
    paramsFactory.buildAdParams(adNetworkParams)
) {

    /**
     * Read by createAdWrapper and startWebViewExtraction. While this is null, no wrapper is built
     * and extraction uses 13 for md.
     */
    private var rewardedConfig: BigoRewardedConfig? = null

    init {
        // The config is loaded before initAd, so createAdWrapper can already see it. The cast in
        // loadRewardedConfig throws if the registered object is not a BigoRewardedConfig.
        loadRewardedConfig()
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun createAdWrapper(adObject: Any?, networkAd: MediatorExtraData?) {
        if (adObject == null) return
        if (networkAd == null) return
        // The wrapper pairs the ad with a renderer built from the loaded config. A null config
        // leaves adWrapper unchanged.
        rewardedConfig?.let { adConfig ->
            adWrapper = BigoRewardedAdLoader(
                ad = adObject,
                adFormat = AdFormat.REWARDED,
                mediatorExtraData = networkAd,
                extractor = BigoRewardedRenderer(AdFormat.REWARDED, adConfig, AdCidType.BIGO_REWARDED_DATA)
            )
        }
    }

    override fun onAdDisplayed(adObject: Any?) {
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObject)
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject)

        // Re-applies the same two activity class names that were set at construction.
        getFeatures().updateDisplayActivityClassNames(paramsFactory.run { activityNames() })

        (adObject as? Activity ?: ActivityHolder.getCurrentActivity())?.let(::onAdShown) ?: run {
            // Reached only when no activity was found. onAdShown returns Unit, which is non-null,
            // so this branch never runs after a successful show.
            waitForActivity()
        }
    }

    /**
     * The wrapper is shown before ON_AD_ACTIVITY_DISPLAYED and ON_AD_PLAYER_DATA_READY are posted,
     * and web view extraction starts last.
     */
    private fun onAdShown(activity: Activity) {
        adWrapper?.showAd(activity)
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
        getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, activity)
        startWebViewExtraction(activity)
    }

    override fun onInit() {
        super.onInit()
        // Runs after the base onInit and replaces the config that was read in init.
        loadRewardedConfig()
    }

    fun startWebViewExtraction(adObject: Any?) {
        // With no object there is nothing to attach, so extraction is skipped.
        if (adObject == null) return
        // The params carry the scope, the BIGO_REWARDED_WV cid type and the activity. They also
        // carry md from the config's wv section (13 when either is absent),
        // jsWrapperFlow::attachWebView, and this class with the name "onAdDisplayed".
        getListenerHolder().extract(
            ExtractorParams(
                adNetworkParams.scope,
                AdCidType.BIGO_REWARDED_WV,
                adObject,
                rewardedConfig?.wv?.md ?: 13,
                jsWrapperFlow::attachWebView,
                BigoRewardedAdapter::class.java,
                "onAdDisplayed"
            )
        )
    }

    override fun getVerificationStatus(): VerificationStatus {
        // This adapter always returns DO_NOT_WAIT, whatever the ad.
        return VerificationStatus.DO_NOT_WAIT
    }

    // Polls for an activity when none was available at display time.
    fun waitForActivity() {
        // Each poll reads ActivityHolder's current activity on Dispatchers.Default, and the result
        // is delivered on Dispatchers.Main. Polls run every 50 ms, with a 2000 ms timeout and 2
        // retries. A null result is ignored, so if no activity appears, this adapter never shows
        // the ad or posts the activity events.
        DynamicPoller.create(
            dynamicPollerParams = DynamicPollerParams(
                pollIntervalMs = 50L,
                timeoutMs = 2000L,
                retryCount = 2,
                coroutineScope = adNetworkParams.scope,
                pollerDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                configKey = "BigoRewardedVastAdNetwork_Pref_Key",
                configVersion = "BigoRewardedVastAdNetwork"
            ),
            content = { ActivityHolder.getCurrentActivity() },
            callback = { activity: Activity? ->
                if (activity != null) onAdShown(activity)
            }
        )
    }

    private fun loadRewardedConfig() {
        val adapter = AdapterManager.getInstance()
            .getAdapterObject(AdSdk.BIGO_ADS, AdFormat.REWARDED) as BigoRewardedConfig
        rewardedConfig = adapter
    }

    companion object paramsFactory {

        /**
         * Runs as the supertype constructor argument, so only adNetworkParams is available, not
         * instance fields such as rewardedConfig.
         */
        private fun buildAdParams(adNetworkParams: AdNetworkParams): AdFeatureChain {
            return AdFeatureChain(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.BIGO_ADS,
                    displayActivityClassNameList = activityNames(),
                    adFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = buildPlayerParams(adNetworkParams),
                )
            )
        }

        /**
         * Unlike the BidMachine interstitial, no poller parameters are passed here, and the log
         * tag is the cid type's name.
         */
        private fun buildPlayerParams(params: AdNetworkParams): BigoVideoMuteHandler {
            val adCidType = AdCidType.BIGO_REWARDED_MEDIA
            return BigoVideoMuteHandler(
                playerParams = PlayerConfig(
                    adapterGroup = AdSdk.BIGO_ADS,
                    adapterKey = AdFormat.REWARDED,
                    playerGroup = AdDataType.VAST,
                    coroutineScope = params.scope,
                    adCidType = adCidType,
                    extractorContext = Dispatchers.Default,
                    dispatcher = Dispatchers.Main,
                    logTag = adCidType.name,
                    playerKey = PlayerConfigOwner.AD
                ),
            )
        }

        /**
         * Shared by buildAdParams and onAdDisplayed so both set the same list, with the main ad
         * activity first.
         */
        private fun activityNames(): List<String> {
            return listOf(
                BIGO_ACTIVITY_CLASS_NAME,
                BIGO_ACTIVITY_CLASS_NAME_ALT
            )
        }

        private const val BIGO_ACTIVITY_CLASS_NAME = "sg.bigo.ads.api.AdActivity"
        private const val BIGO_ACTIVITY_CLASS_NAME_ALT = "sg.bigo.ads.api.CompanionAdActivity"
    }
}
