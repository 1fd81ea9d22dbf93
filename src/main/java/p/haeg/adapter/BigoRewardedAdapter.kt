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

    private var rewardedConfig: BigoRewardedConfig? = null

    init {
        // The config is loaded before initialize, so prepareAd can already see it. The cast in
        // loadRewardedConfig throws if the registered object is not a BigoRewardedConfig.
        loadRewardedConfig()
        initialize(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    override fun prepareAd(adObject: Any?, networkAd: NetworkAd?) {
        if (adObject == null) return
        if (networkAd == null) return
        // No ad data is built while no rewarded config is loaded.
        rewardedConfig?.let { adConfig ->
            adData = BigoRewardedAdLoader(
                adObject = adObject,
                adFormat = AdFormat.REWARDED,
                networkAd = networkAd,
                renderer = BigoRewardedRenderer(AdFormat.REWARDED, adConfig, AdCidType.BIGO_REWARDED_DATA)
            )
        }
    }

    override fun onAdDisplayed(adObject: Any?) {
        updateMediationData(adNetworkParams.mediatorExtraData.mediationData)
        eventDispatcher.send(AdEventType.ON_AD_DISPLAYED, adObject)

        // The display activity names are registered again on every display, so an ad shown in
        // either Bigo activity is matched.
        updateDisplayActivityClassNames(paramsFactory.run { activityNames() })

        (adObject as? Activity ?: ActivityHolder.getCurrentActivity())?.let(::onAdShown) ?: run {
            // With no activity available at display time, the work is handed to a poller instead
            // of being dropped.
            waitForActivity()
        }
    }

    private fun onAdShown(activity: Activity) {
        adData.attachActivity(activity)
        eventDispatcher.send(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
        eventDispatcher.send(AdEventType.ON_AD_PLAYER_DATA_READY, activity)
        startWebViewExtraction(activity)
    }

    override fun onReset() {
        super.onReset()
        // The config is reloaded after reset so later ads see the current adapter object.
        loadRewardedConfig()
    }

    fun startWebViewExtraction(adObject: Any?) {
        if (adObject == null) return
        dataController.extractAdData(
            BigoConfig(
                adNetworkParams.coroutineScope,
                AdCidType.BIGO_REWARDED_WV,
                adObject,
                rewardedConfig?.getGenericConfigDetails()?.getMd() ?: 13,
                jsWrapperFlow,
                BigoRewardedAdapter::class.java,
                "onAdDisplayed"
            )
        )
    }

    override fun getVerificationStatus(): VerificationStatus {
        // This network never asks the caller to wait, whatever the config says.
        return VerificationStatus.DO_NOT_WAIT
    }

    // Polls for an activity when none was available at display time.
    fun waitForActivity() {
        // Polling starts after 50 ms and doubles the delay each time (50, 100, 200, ...), stopping
        // after 2000 ms. onAdShown runs only if a non-null activity turns up.
        DynamicPoller.factory.start(
            params = DynamicPollerParams(
                initialDelayMS = 50L,
                timeoutMS = 2000L,
                multiplier = 2,
                coroutineScope = adNetworkParams.coroutineScope,
                coroutineContext = Dispatchers.Default,
                pollerCoroutineContext = Dispatchers.Main,
                prefKey = "BigoRewardedVastAdNetwork_Pref_Key",
                loggingTag = "BigoRewardedVastAdNetwork"
            ),
            comparisonValueProvider = { ActivityHolder.getCurrentActivity() },
            onConditionMet = { activity ->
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

        private fun buildAdParams(adNetworkParams: AdNetworkParams): AdFeatureChain {
            return AdFeatureChain(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.coroutineScope,
                    adSdk = AdSdk.BIGO_ADS,
                    displayActivityClassNameList = activityNames(),
                    adFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuteHandler = buildPlayerParams(adNetworkParams),
                )
            )
        }

        private fun buildPlayerParams(params: AdNetworkParams): BigoVideoMuteHandler {
            val adCidType = AdCidType.BIGO_REWARDED_MEDIA
            return BigoVideoMuteHandler(
                playerConfig = PlayerConfig(
                    adSdk = AdSdk.BIGO_ADS,
                    adFormat = AdFormat.REWARDED,
                    adDataType = AdDataType.VAST,
                    coroutineScope = params.coroutineScope,
                    adCidType = adCidType,
                    controllerCoroutineContext = Dispatchers.Default,
                    featureCoroutineContext = Dispatchers.Main,
                    javaClassString = adCidType.name,
                    playerConfigOwner = PlayerConfigOwner.AD
                ),
            )
        }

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
