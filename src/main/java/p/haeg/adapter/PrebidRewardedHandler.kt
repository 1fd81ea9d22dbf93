/*
 * Handles a Prebid ad shown through a player. It builds a feature chain and an ExoPlayerAdHandler
 * from matching PlayerConfig values (Prebid, banner, VAST, uncacheable cid, extraction on Default,
 * dispatch on Main), then initialises the ad from the params. Display is reported as player data
 * ready, which is posted at most once until releaseResources clears the flag.
 */
package p.haeg.adapter

import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.atomic.AtomicBoolean

class PrebidRewardedHandler(adNetworkParams: AdNetworkParams) : AdNetworkAdapterBase(
    adNetworkParams,
    AdFeatureChain(FeaturesParams(
        adNetworkParams.eventBus,
        adNetworkParams.scope,
        AdSdk.PREBID,
        emptyList(),
        AdFormat.BANNER,
        adNetworkParams.mediatorExtraData.mediatorSdk,
        adNetworkParams.mediatorExtraData.adUnitId,
        AdConfigHolder(PlayerConfig(AdSdk.PREBID,AdFormat.BANNER,AdDataType.VAST, adNetworkParams.scope,adCidType=AdCidType.UNCACHEABLE, extractorContext = Dispatchers.Default, dispatcher = Dispatchers.Main, logTag = null, playerKey = PlayerConfigOwner.PREBID))
    ))
) {

    private var prebidController: ExoPlayerAdHandler? = null
    private val playerDataReady = AtomicBoolean(false)

    init {
        prebidController = ExoPlayerAdHandler(getEventBus(), PlayerConfig(AdSdk.PREBID,AdFormat.BANNER,AdDataType.VAST, adNetworkParams.scope,adCidType=AdCidType.UNCACHEABLE, extractorContext = Dispatchers.Default, dispatcher = Dispatchers.Main, logTag = null, playerKey = PlayerConfigOwner.PREBID))
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun createAdWrapper(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        val inApp = PrebidInAppBidding(adObject)
        // The params' adData must be a PrebidMetaDataExtractor, or the cast throws.
        adWrapper = PrebidInAppBiddingAd(inApp, getNetworkParams().adData as PrebidMetaDataExtractor, mediatorExtraData, AdType2.NATIVE_BANNER_AD)
    }

    /**
     * The displayed ad is the player data this handler reports.
     */
    override fun onAdDisplayed(adObject: Any?) {
        onPlayerDataReady(adObject)
    }

    fun onPlayerDataReady(data: Any?) {
        // compareAndSet lets only the first caller post, even when calls race across threads.
        if (playerDataReady.compareAndSet(false, true)) {
            getNetworkParams().eventBus.post(AdEventType.ON_AD_PLAYER_DATA_READY, data)
        }
    }

    /**
     * The handler never asks the caller to wait for verification.
     */
    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    /**
     * Base resources are released first, then the controller is released and dropped; resetting
     * the flag lets a later display post again.
     */
    override fun releaseResources() {
        super.releaseResources()
        prebidController?.releaseResources()
        prebidController = null
        playerDataReady.set(false)
    }
}
