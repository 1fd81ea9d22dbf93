/*
 * Interstitial adapter for myTarget. The companion fetches a shared MyTargetAdapterHandle and
 * builds the feature chain, including an ExoPlayerWrapper and the myTarget activity name. The
 * constructor binds the ad view, and attachListener wraps it in a MyTargetAdHandler. setAdObject
 * shows the ad and posts display events in a fixed order. The shared handle is fetched again
 * whenever an instance releases its resources.
 */
package p.haeg.adapter

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * createAdParams runs before the base constructor. By then the companion's init block has already
 * called loadInstance.
 */
class MyTargetInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter(adNetworkParams, createAdParams(adNetworkParams)) {

    init {
        bindAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    /**
     * The ad view itself is treated as the ad.
     */
    override fun findAd(adView: Any?, signalData: String?): Any? {
        return adView
    }

    override fun attachListener(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without both an object and its extra data, adapter keeps its previous value.
        if (adObject == null) return
        if (mediatorExtraData == null) return
        // The cast throws if the extractor is not a MyTargetAdData.
        adapter = MyTargetAdHandler(
            adObject,
            AdFormat.INTERSTITIAL,
            mediatorExtraData,
            getNetworkParams().adData as MyTargetAdData
        )
    }

    /**
     * The order is: mark the mediator's ad as consumed, post ON_AD_DISPLAYED, show the ad, then
     * post ON_AD_ACTIVITY_DISPLAYED. Events are still posted when adapter is null, and the
     * activity event can carry null.
     */
    override fun setAdObject(adObject: Any?) {
        notifyUserConsumed(getNetworkParams().mediatorExtraData.adObject)
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject)
        // An Activity passed in is used directly; otherwise the current activity from
        // ActivityHolder is used.
        val activity = when (adObject) {
            is Activity -> adObject
            else -> ActivityHolder.getCurrentActivity()
        }
        adapter?.showAd(activity)
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
        if (activity != null) {
            // Player data is announced only for video media with a known activity.
            if ((adapter?.getAdInfo() as? MyTargetAdData)?.getMediaType() == AdType.VIDEO) {
                getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, activity)
            }
        }
    }

    /**
     * The data argument is ignored; the JSON comes from the handler's ad info, or null if that is
     * not a JSONObject.
     */
    override fun extractJson(data: Any): JSONObject? {
        return adapter?.getAdInfo()?.data as? JSONObject
    }

    override fun releaseResources() {
        super.releaseResources()
        // Refetching here means adapters created later get the handle that is current at that
        // time.
        loadInstance()
    }

    override fun prepareAd(adView: Any?): Any? = null

    companion object {
        /**
         * This handle is shared by all instances and replaced on each loadInstance call.
         */
        var currentInstance: MyTargetAdapterHandle? = null

        // The MyTarget interstitial config is read once when the class is initialised
        init {
            loadInstance()
        }

        fun loadInstance() {
            // currentInstance becomes null when no MyTargetAdapterHandle is registered for this
            // format.
            currentInstance =
                AdapterManager.getInstance()
                    .getAdapterObject(AdSdk.MYTARGET, AdFormat.INTERSTITIAL) as? MyTargetAdapterHandle
        }

        /**
         * The wrapper keeps the handle that is current when this is called, not any later
         * replacement.
         */
        fun createAdPlacement(adNetworkParams: AdNetworkParams) =
            ExoPlayerWrapper(
                currentInstance, PlayerConfig(
                    adapterGroup = AdSdk.MYTARGET,
                    adapterKey = AdFormat.INTERSTITIAL,
                    playerGroup = AdDataType.JSON,
                    coroutineScope = adNetworkParams.scope,
                    adCidType = AdCidType.UNCACHEABLE,
                    extractorContext = Dispatchers.IO,
                    dispatcher = Dispatchers.Default,
                    logTag = null,
                    playerKey = PlayerConfigOwner.AD
                )
            )

        fun createAdParams(adNetworkParams: AdNetworkParams) =
            AdFeatureChain(
                params = FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.MYTARGET,
                    displayActivityClassNameList = listOf("com.my.target.common.MyTargetActivity"),
                    adFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = createAdPlacement(adNetworkParams)
                )
            )
    }

}
