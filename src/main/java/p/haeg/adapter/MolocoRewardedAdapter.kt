/*
 * Wraps a Moloco rewarded ad. The constructor builds a feature chain with an ExoPlayer mute
 * handler for VAST players, loads the Moloco rewarded config and calls initAd. A MolocoAdWrapper
 * is created only when both the ad object and the mediator data are present. On display the ad is
 * reported as consumed and display events are posted, then the wrapper shows the ad in an
 * activity. Further activity and player-data events follow. The config is loaded at construction
 * and again on each onInit, and verification never waits for this adapter.
 */
package p.haeg.adapter

import android.app.Activity
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class MolocoRewardedAdapter(
    adNetworkParams: AdNetworkParams
) : AdNetworkAdapterBase(
    adNetworkParams = adNetworkParams,
    featureChain = createParams(adNetworkParams),
) {

    /**
     * The safe cast leaves this null when the stored object is missing or is not a
     * MolocoRewardedConfig.
     */
    private var molocoConfig: MolocoRewardedConfig? = null

    companion object {
        private fun createParams(adNetworkParams: AdNetworkParams): AdFeatureChain {
            val featuresParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.MOLOCO,
                displayActivityClassNameList = listOf("com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity"),
                adFormat = AdFormat.REWARDED,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuter = createPlayerConfig(adNetworkParams)
            )

            return AdFeatureChain(featuresParams)
        }

        private fun createPlayerConfig(
            adNetworkParams: AdNetworkParams
        ): ExoPlayerMuteHandler {
            // Extraction runs on IO and dispatching on Main; the log tag becomes
            // "MOLOCO_REWARDED_EXOPLAYER_Pref_Key".
            return ExoPlayerMuteHandler(
                PlayerConfig(
                    adapterGroup = AdSdk.MOLOCO,
                    adapterKey = AdFormat.REWARDED,
                    playerGroup = AdDataType.VAST,
                    coroutineScope = adNetworkParams.scope,
                    adCidType = AdCidType.MOLOCO_REWARDED_EXOPLAYER,
                    extractorContext = Dispatchers.IO,
                    dispatcher = Dispatchers.Main,
                    logTag = "${AdCidType.MOLOCO_REWARDED_EXOPLAYER.name}_Pref_Key",
                    playerKey = PlayerConfigOwner.AD
                )
            )
        }
    }

    init {
        // Loaded before initAd, so a wrapper created from there gets the config.
        loadMolocoConfig()
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun createAdWrapper(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
       // With either argument null, the existing adWrapper is kept and no new one is built.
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
        // The ad is reported consumed before the display event and before showAd.
        notifyUserConsumed(getNetworkParams().mediatorExtraData.adObject)
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject)

        // An Activity passed with the event is used as it is; any other object falls back to the
        // current activity from ActivityHolder.
        val activity = if (adObject is Activity) {
            adObject
        } else ActivityHolder.getCurrentActivity()
        // Skipped when no wrapper exists, but both events below are still posted with the same
        // activity.
        adWrapper?.showAd(activity)
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
        getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun onInit() {
        super.onInit()
        // Reloaded after the base init, so a config replaced since construction takes effect.
        loadMolocoConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    private fun loadMolocoConfig() {
        molocoConfig = AdapterManager.getInstance().getAdapterObject(
            AdSdk.MOLOCO,
            AdFormat.REWARDED
        ) as? MolocoRewardedConfig
    }
}
