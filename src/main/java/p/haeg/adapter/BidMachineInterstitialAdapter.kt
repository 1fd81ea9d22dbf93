package p.haeg.adapter

import kotlinx.coroutines.Dispatchers
import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class BidMachineInterstitialAdapter(
    adNetworkParams: AdNetworkParams
) : AdNetworkAdapterBase(
    adNetworkParams,
    paramsFactory.buildAdParams(adNetworkParams)
) {
    init {
        initialize(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    override fun prepareAd(adObject: Any?, networkAd: NetworkAd?) {
        // Without both the ad object and its network ad, no ad data is built and adData keeps its
        // earlier value.
        if (adObject == null) return
        if (networkAd == null) return
        val bmConfig = adNetworkParams.adNetworkConfig
        // Only a BidMachineConfig can serve as the extractor. Any other config type leaves adData
        // unset.
        if (bmConfig !is BidMachineConfig) return
        adData = BidMachineAdData(
            adObject = adObject,
            adFormat = AdFormat.INTERSTITIAL,
            networkAd = networkAd,
            extractor = bmConfig
        )
    }

    override fun onAdDisplayed(adObject: Any?) {
        updateMediationData(adNetworkParams.mediatorExtraData.mediationData)
        eventDispatcher.send(AdEventType.ON_AD_DISPLAYED, adObject)
        // The ad object is used as the activity when it is one; otherwise the current activity is
        // taken. The result may be null, and the events below are still sent with it.
        val activity: Activity? = adObject as? Activity ?: ActivityHolder.getCurrentActivity()
        adData.attachActivity(activity)
        eventDispatcher.send(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
        // The player-data event is sent after the activity is attached, so handlers can read
        // activity-bound data.
        eventDispatcher.send(AdEventType.ON_AD_PLAYER_DATA_READY, activity)
    }

    companion object paramsFactory {
        private const val VAST_ACTIVITY_CLASS = "com.explorestack.iab.vast.activity.VastActivity"

        fun buildAdParams(adNetworkParams: AdNetworkParams): AdFeatureChain {
            return AdFeatureChain(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.coroutineScope,
                    adSdk = AdSdk.BID_MACHINE,
                    displayActivityClassNameList = listOf(VAST_ACTIVITY_CLASS),
                    adFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuteHandler = buildPlayerParams(adNetworkParams),
                )
            )
        }

        private fun buildPlayerParams(params: AdNetworkParams): MediaPlayerMuteController {
            val networkConfig =
                AdapterManager.getInstance()
                    .getAdapterObject(AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL) as? PlayerPollerConfig
            val poller = networkConfig?.getPlayerPoller()?.let {
                DynamicPollerParams(
                    initialDelayMS = it.getInitialDelayMS(),
                    timeoutMS = it.getTimeoutMS(),
                    multiplier = it.getDelayMultiplayer(),
                    coroutineScope = params.coroutineScope,
                    pollerCoroutineContext = Dispatchers.Main,
                    prefKey = "javaClassBm_Shared_Pref_key",
                    loggingTag = "javaClass",
                )
            }
            return MediaPlayerMuteController(
                PlayerConfig(
                    adSdk = AdSdk.BID_MACHINE,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdDataType.VAST,
                    coroutineScope = params.coroutineScope,
                    adCidType = AdCidType.BID_MACHINE_INTERSTITIAL_MEDIA_PLAYER,
                    controllerCoroutineContext = Dispatchers.Default,
                    featureCoroutineContext = Dispatchers.Main,
                    javaClassString = null,
                    playerConfigOwner = PlayerConfigOwner.AD,
                    dynamicPollerParams = poller,
                )
            )
        }
    }
}
