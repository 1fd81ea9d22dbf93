package p.haeg.adapter

import android.app.Activity
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

/**
 * Moloco rewarded adapter. Its config loads in init and loads again on every reset.
 */
class MolocoRewardedAdapter(
    adNetworkParams: AdNetworkParams
) : AdNetworkAdapterBase(
    adParams = adNetworkParams,
    adFeatureChain = createParams(adNetworkParams),
) {

    private var molocoConfig: MolocoConfig? = null

    companion object {
        private fun createParams(adNetworkParams: AdNetworkParams): AdFeatureChain {
            val featuresParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.MOLOCO,
                forceClose = listOf("com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity"),
                adFormat = AdFormat.REWARDED,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                adEventListener = createPlayerConfig(adNetworkParams)
            )

            return AdFeatureChain(featuresParams)
        }

        /**
         * The player is extracted on IO and callbacks arrive on Main. The stats key becomes
         * "MOLOCO_REWARDED_EXOPLAYER_Pref_Key".
         */
        fun createPlayerConfig(
            adNetworkParams: AdNetworkParams
        ): ExoPlayerMuteHandler {
            return ExoPlayerMuteHandler(
                PlayerConfig(
                    adSdk = AdSdk.MOLOCO,
                    adFormat = AdFormat.REWARDED,
                    adDataType = AdDataType.VAST,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdCidType.MOLOCO_REWARDED_EXOPLAYER,
                    playerExtractorDispatcher = Dispatchers.IO,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = "${AdCidType.MOLOCO_REWARDED_EXOPLAYER.name}_Pref_Key",
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }
    }

    init {
        loadMolocoConfig()
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun loadAd(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
       // If either argument is null, the previous adWrapper is kept.
       if (adObject == null) return
       if (mediatorExtraData == null) return
       adWrapper = MolocoAdWrapper(
           adObject,
           AdFormat.REWARDED,
           mediatorExtraData,
           MolocoRewardedData(molocoConfig)
       )
    }

    override fun onAdDisplayed(adObject: Any?) {
        // The reward key is consumed before the display event and before showAd.
        notifyUserConsumed(networkParams.mediatorExtraData.rewardKey)
        eventBus.post(AdEventType.ON_AD_DISPLAYED, adObject)

        // An Activity passed as the ad object is used directly; otherwise the current activity is
        // used.
        val activity = if (adObject is Activity) {
            adObject
        } else ActivityHolder.getCurrentActivity()
        adWrapper.showAd(activity)
        // The same activity is posted for both the activity-displayed and player-data-ready
        // events.
        eventBus.post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
        eventBus.post(AdEventType.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun onReset() {
        super.onReset()
        // Reloaded after super.onReset so that a config changed since init is picked up.
        loadMolocoConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    private fun loadMolocoConfig() {
        molocoConfig = AdapterManager.getInstance().getAdapterObject(
            AdSdk.MOLOCO,
            AdFormat.REWARDED
        ) as? MolocoConfig
    }
}
