/*
 * Wraps a BidMachine interstitial ad for verification. The companion paramsFactory builds the
 * feature chain while the supertype is being constructed: the event bus, the scope, the VAST
 * activity class name and a player mute controller. The init block then passes the view and
 * mediator data to initAd. createAdWrapper builds adWrapper only when it gets both an ad object
 * and its network ad. When the ad shows, onAdDisplayed marks the mediator's ad object as consumed,
 * shows the wrapper in the ad's activity and posts three display events on the event bus in a
 * fixed order.
 */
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
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun createAdWrapper(adObject: Any?, networkAd: MediatorExtraData?) {
        // Without both the ad object and its network ad, no ad wrapper is built and adWrapper keeps its
        // earlier value.
        if (adObject == null) return
        if (networkAd == null) return
        val bmConfig = adNetworkParams.adData
        // Only a BidMachineAdHolder can serve as the extractor. Any other data type leaves
        // adWrapper unset.
        if (bmConfig !is BidMachineAdHolder) return
        adWrapper = BidMachineAdData(
            adObject = adObject,
            adFormat = AdFormat.INTERSTITIAL,
            mediatorExtraData = networkAd,
            extractor = bmConfig
        )
    }

    override fun onAdDisplayed(adObject: Any?) {
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObject)
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject)
        // If adObject is itself an Activity, it is used directly. Otherwise the current activity
        // comes from ActivityHolder, which may be null. This adapter does not wait for an
        // activity, so with none available, showAd and the two activity events receive null.
        val activity: Activity? = adObject as? Activity ?: ActivityHolder.getCurrentActivity()
        adWrapper?.showAd(activity)
        // ON_AD_ACTIVITY_DISPLAYED is posted after showAd, and ON_AD_PLAYER_DATA_READY always
        // follows it.
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
        getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, activity)
    }

    companion object paramsFactory {
        private const val VAST_ACTIVITY_CLASS = "com.explorestack.iab.vast.activity.VastActivity"

        /**
         * This runs as the supertype constructor argument, before this class's init block. It may
         * therefore read only adNetworkParams, never instance state.
         */
        fun buildAdParams(adNetworkParams: AdNetworkParams): AdFeatureChain {
            return AdFeatureChain(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.BID_MACHINE,
                    displayActivityClassNameList = listOf(VAST_ACTIVITY_CLASS),
                    adFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = buildPlayerParams(adNetworkParams),
                )
            )
        }

        private fun buildPlayerParams(params: AdNetworkParams): MediaPlayerMuteController {
            // The safe cast yields null when the object registered for the BID_MACHINE
            // interstitial is missing or is not a PlayerPollerConfig. In that case poller is null
            // too.
            val networkConfig =
                AdapterManager.getInstance()
                    .getAdapterObject(AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL) as? PlayerPollerConfig
            // Copies the player poller's initial delay, its timeout and its delayMultiplayer
            // (converted with toInt) into DynamicPollerParams. Polling is set to run on the main
            // dispatcher.
            val poller = networkConfig?.getPlayerPoller()?.let {
                DynamicPollerParams(
                    pollIntervalMs = it.initialDelayMS,
                    timeoutMs = it.timeoutMS,
                    retryCount = it.delayMultiplayer.toInt(),
                    coroutineScope = params.scope,
                    pollerDispatcher = Dispatchers.Main,
                    configKey = "javaClassBm_Shared_Pref_key",
                    configVersion = "javaClass",
                )
            }
            // The extractor context is Dispatchers.Default and the dispatcher is Dispatchers.Main.
            // A null poller is passed through as pollerParams unchanged.
            return MediaPlayerMuteController(
                PlayerConfig(
                    adapterGroup = AdSdk.BID_MACHINE,
                    adapterKey = AdFormat.INTERSTITIAL,
                    playerGroup = AdDataType.VAST,
                    coroutineScope = params.scope,
                    adCidType = AdCidType.BID_MACHINE_INTERSTITIAL_MEDIA_PLAYER,
                    extractorContext = Dispatchers.Default,
                    dispatcher = Dispatchers.Main,
                    logTag = null,
                    playerKey = PlayerConfigOwner.AD,
                    pollerParams = poller,
                )
            )
        }
    }
}
