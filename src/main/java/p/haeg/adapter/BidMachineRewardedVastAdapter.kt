/*
 * Verifies BidMachine rewarded ads shown in a VAST player activity. The companion builds the
 * feature chain before the instance exists, because the base constructor needs it. That chain
 * carries a mute controller whose poller settings come from the adapter config registered for
 * BidMachine rewarded. createAdWrapper pairs the ad object with the AdExtractor already stored in
 * the params' adData. onAdDisplayed sets the ad id, shows the wrapper in an activity and posts the
 * display events in a fixed order.
 */
package p.haeg.adapter

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class BidMachineRewardedVastAdapter(
    params: AdNetworkParams
) : AdNetworkAdapterBase(params, createAdRequest(params)) {

    /**
     * Binding runs during construction, so the ad view and mediator data are attached as soon as
     * the adapter exists.
     */
    init {
        initAd(params.adView, params.mediatorExtraData, null)
    }

    /**
     * Needs the ad object, extra data and an AdExtractor in adData; if any is missing,
     * adWrapper is left unchanged.
     */
    override fun createAdWrapper(adObj: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adObj == null) {
            return
        }
        if (mediatorExtraData == null) {
            return
        }

        // The cast is unchecked, so any AdExtractor passes whatever its type argument, and any
        // other adData type ends the method just as a missing argument does.
        @Suppress("UNCHECKED_CAST")
        val request = adNetworkParams.adData as? AdExtractor<Any> ?: return

        // The format is always REWARDED, the same format the companion puts into the feature
        // chain.
        adWrapper = BidMachineAdData(
            adObj,
            AdFormat.REWARDED,
            mediatorExtraData,
            request
        )
    }

    override fun onAdDisplayed(args: Any?) {
        // The ad id is set before any event from this method is posted.
        adNetworkParams.adId = adNetworkParams.mediatorExtraData.adId.orEmpty()
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, args)

        // Falls back to the holder's current activity when the callback argument is not an
        // Activity; the identifier and both events then use that fallback.
        val activityObj = (args as? Activity) ?: ActivityHolder.getCurrentActivity()
        // With no wrapper yet, showing is skipped, but both events below are still posted.
        adWrapper?.showAd(activityObj)

        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activityObj)
        getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, activityObj)
    }

    companion object {
        /**
         * Runs in the companion because it is called in the superclass constructor argument,
         * before the instance exists.
         */
        fun createAdRequest(params: AdNetworkParams): AdFeatureChain {
            // The only display activity listed is the VAST player activity's class name; the
            // mediation SDK and the ad unit come from the mediator data.
            val sessionConfig = FeaturesParams(
                eventBus = params.eventBus,
                coroutineScope = params.scope,
                adSdk = AdSdk.BID_MACHINE,
                displayActivityClassNameList = listOf("com.explorestack.iab.vast.activity.VastActivity"),
                adFormat = AdFormat.REWARDED,
                mediationSdk = params.mediatorExtraData.mediatorSdk,
                adUnitId = params.mediatorExtraData.adUnitId,
                playerMuter = buildPlayerConfig(params)
            )

            return AdFeatureChain(sessionConfig)
        }

        private fun buildPlayerConfig(params: AdNetworkParams): MediaPlayerMuteController {
            // The adapter object is looked up by SDK and format; when it is absent or is not a
            // PlayerPollerConfig, the as? cast gives null and no poller params are built.
            val detailProvider = AdapterManager.getInstance()
                .getAdapterObject(AdSdk.BID_MACHINE, AdFormat.REWARDED) as? PlayerPollerConfig
            val detail = detailProvider?.getPlayerPoller()

            // Without a poller entry from the adapter config, the player config gets null poller
            // params.
            val dynamicPlayerPollerParams = if (detail != null) {
                // Names differ across the mapping: initialDelayMS becomes the poll interval,
                // timeoutMS the timeout, and delayMultiplayer the retry count.
                DynamicPollerParams(
                    pollIntervalMs = detail.initialDelayMS,
                    timeoutMs = detail.timeoutMS,
                    retryCount = detail.delayMultiplayer.toInt(),
                    coroutineScope = params.scope,
                    pollerDispatcher = Dispatchers.IO,
                    configKey = "javaClassBm_Shared_Pref_key",
                    configVersion = "javaClass"
                )
            } else {
                null
            }
            // The controller is built either way, with or without poller params; its extractor
            // context is Default while its dispatcher is IO.
            return MediaPlayerMuteController(
                PlayerConfig(
                    adapterGroup = AdSdk.BID_MACHINE,
                    adapterKey = AdFormat.REWARDED,
                    playerGroup = AdDataType.VAST,
                    coroutineScope = params.scope,
                    adCidType = AdCidType.BID_MACHINE_REWARDED_MEDIA_PLAYER,
                    extractorContext = Dispatchers.Default,
                    dispatcher = Dispatchers.IO,
                    logTag = null,
                    playerKey = PlayerConfigOwner.AD,
                    pollerParams = dynamicPlayerPollerParams
                )
            )
        }

    }
}
