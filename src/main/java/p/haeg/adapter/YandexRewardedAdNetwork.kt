/*
 * Adapts a Yandex rewarded ad to AdNetworkAdapterBase. The companion builds the feature chain,
 * which ties the event bus, scope and unit id to a Yandex REWARDED feature set with a VAST player
 * config. Construction then fetches the registered Yandex rewarded adapter object and initialises
 * the ad. createAdWrapper wraps each ad object in YandexMediatedAd, with an extractor built from
 * that adapter object, and onAdDisplayed posts three display events in a fixed order. refresh
 * re-reads the adapter object for wrappers created later.
 */
package p.haeg.adapter

import android.app.Activity
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import java.lang.ref.WeakReference

class YandexRewardedAdNetwork(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapterBase(adNetworkParams, create(adNetworkParams)) {

    /**
     * Null until fetchAdapter runs, and also whenever the registered object is not a
     * RewardedAdData.
     */
    private var rewardedAdapter: RewardedAdData? = null

    companion object {
        fun create(adNetworkParams: AdNetworkParams): AdFeatureChain {
            return buildAdParams(adNetworkParams)
        }

        private fun buildAdParams(params: AdNetworkParams): AdFeatureChain {
            return AdFeatureChain(
                FeaturesParams(
                    eventBus = params.eventBus,
                    coroutineScope = params.scope,
                    adSdk = AdSdk.YANDEX,
                    displayActivityClassNameList = listOf("com.yandex.mobile.ads.common.AdActivity"),
                    adFormat = AdFormat.REWARDED,
                    mediationSdk = params.mediatorExtraData.mediatorSdk,
                    adUnitId = params.mediatorExtraData.adUnitId,
                    playerMuter = buildFormatConfig(params)
                )
            )
        }

        private fun buildFormatConfig(params: AdNetworkParams): PlayerViewAdapter {
            // The player uses the audio-track cid type, while logTag takes the name of the
            // rewarded data cid type.
            return PlayerViewAdapter(
                PlayerConfig (
                    adapterGroup = AdSdk.YANDEX,
                    adapterKey = AdFormat.REWARDED,
                    playerGroup = AdDataType.VAST,
                    coroutineScope = params.scope,
                    adCidType = AdCidType.YANDEX_REWARDED_AUDIO_TRACK,
                    extractorContext = Dispatchers.Default,
                    dispatcher = Dispatchers.Main,
                    logTag = AdCidType.YANDEX_REWARDED_DATA.name,
                    playerKey = PlayerConfigOwner.AD
                )
            )
        }
    }

    /**
     * fetchAdapter runs before initAd so rewardedAdapter is already set if createAdWrapper is reached
     * during initialisation.
     */
    init {
        fetchAdapter()
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun getVerificationStatus(): VerificationStatus {
        // Returns DO_NOT_WAIT for every ad, whatever its state.
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun createAdWrapper(adObject: Any?, data: MediatorExtraData?) {
        // A wrapper needs both the ad object and mediator data; if either is null, the previous
        // adWrapper is kept unchanged.
        if (adObject == null) {
            return
        }
        if (data == null) {
            return
        }
        adWrapper = YandexMediatedAd(
            adObject = adObject,
            adFormat = AdFormat.REWARDED,
            mediatorExtraData = data,
            adExtractor = YandexRewardedData(rewardedAdapter)
        )
    }

    /**
     * ON_AD_DISPLAYED carries the raw adObject. The two later events carry the resolved activity,
     * which adWrapper receives before they are posted.
     */
    override fun onAdDisplayed(adObject: Any?) {
        // Copies the mediator container onto the network params before any event is posted, so
        // listeners see it.
        getNetworkParams().container = getNetworkParams().mediatorExtraData.container
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject)
        // Uses the displayed object when it is an Activity, otherwise the activity that
        // ActivityHolder reports as current, which may be null.
        val activity = if (adObject is Activity) adObject else ActivityHolder.getCurrentActivity()
        adWrapper?.adRef = WeakReference(activity)
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
        getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, activity)
    }

    /**
     * Re-fetches so the next createAdWrapper builds its extractor from the current
     * adapter object.
     */
    fun refresh() {
        fetchAdapter()
    }

    private fun fetchAdapter() {
        // The safe cast gives null when no Yandex rewarded adapter object is registered or when it
        // has another type.
        rewardedAdapter = AdapterManager.getInstance().getAdapterObject(AdSdk.YANDEX, AdFormat.REWARDED) as? RewardedAdData
    }

}
