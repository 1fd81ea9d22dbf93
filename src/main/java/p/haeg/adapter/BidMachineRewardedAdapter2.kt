package p.haeg.adapter

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class BidMachineRewardedAdapter2(
    params: AdNetworkParams
) : AdNetworkAdapterBase(params, createAdRequest(params)) {

    /**
     * Binding runs during construction, so the ad view and mediator data are attached as soon as
     * the adapter exists.
     */
    init {
        bindAd(params.adView, params.mediatorExtraData, null)
    }

    /**
     * Needs the ad object, extra data and an AdExtractor in adData; if any is missing,
     * rewardedShow is left unchanged.
     */
    override fun bindShow(adObj: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adObj == null) {
            return
        }
        if (mediatorExtraData == null) {
            return
        }

        val request = params.adData as? AdExtractor<*> ?: return

        rewardedShow = BidMachineAdData(
            adObj,
            AdFormat.REWARDED,
            mediatorExtraData,
            request
        )
    }

    override fun onAdShown(args: Any?) {
        // The ad id is set before any event from this method is posted.
        setAdId(params.mediatorExtraData.adId)
        eventBus.post(AdEventType.ON_AD_DISPLAYED, args)

        // Falls back to the holder's current activity when the callback argument is not an
        // Activity; the identifier and both events then use that fallback.
        val activityObj = (args as? Activity) ?: ActivityHolder.getCurrentActivity()
        rewardedShow.getAdIdentifier(activityObj)

        eventBus.post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activityObj)
        eventBus.post(AdEventType.ON_AD_PLAYER_DATA_READY, activityObj)
    }

    companion object {
        /**
         * Runs in the companion because it is called in the superclass constructor argument,
         * before the instance exists.
         */
        fun createAdRequest(params: AdNetworkParams): AdFeatureChain {
            val sessionConfig = AdSessionConfig(
                eventBus = params.eventBus,
                coroutineScope = params.scope,
                sdkType = AdSdk.BID_MACHINE,
                requiredClassPath = listOf("com.explorestack.iab.vast.activity.VastActivity"),
                adFormat = AdFormat.REWARDED,
                mediatorSdk = params.mediatorExtraData.mediatorSdk,
                adUnitId = params.mediatorExtraData.adUnitId,
                playerConfig = buildPlayerConfig(params)
            )

            return AdFeatureChain(sessionConfig)
        }

        private fun buildPlayerConfig(params: AdNetworkParams): MediaPlayerMuteController {
            val detailProvider = AdapterManager.getInstance()
                .getAdapterObject(AdSdk.BID_MACHINE, AdFormat.REWARDED) as? PlayerPollerConfig
            val detail = detailProvider?.getPlayerPoller()

            // Without a poller entry from the adapter config, the player config gets null poller
            // params.
            val dynamicPlayerPollerParams = if (detail != null) {
                DynamicPollerParams(
                    initialDelayMS = detail.initialDelayMS,
                    timeoutMS = detail.timeoutMS,
                    delayMultiplayerMS = detail.delayMultiplayer,
                    coroutineScope = params.scope,
                    coroutineDispatcherIO = Dispatchers.IO,
                    sharedPrefKeyForValidation = "javaClassBm_Shared_Pref_key",
                    sharedPrefKeyForStats = "javaClass"
                )
            } else {
                null
            }
            return MediaPlayerMuteController(
                PlayerConfig(
                    sdkType = AdSdk.BID_MACHINE,
                    formatType = AdFormat.REWARDED,
                    playerType = PlayerType.VAST,
                    coroutineScope = params.scope,
                    referenceId = AdCidType.BID_MACHINE_REWARDED_MEDIA_PLAYER,
                    decodeDispatcher = Dispatchers.Default,
                    ioDispatcher = Dispatchers.IO,
                    adDataRef = null,
                    playerConfigOwner = PlayerConfigOwner.AD,
                    dynamicPlayerPollerParams = dynamicPlayerPollerParams
                )
            )
        }

    }
}
