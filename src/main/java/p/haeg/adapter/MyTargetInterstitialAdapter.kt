package p.haeg.adapter

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * createAdParams runs as the superclass argument, before this class's init. It reads
 * currentInstance as the companion last loaded it.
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
     * The given view is itself the ad object, so there is nothing to search.
     */
    override fun findAd(adView: Any?, signalData: String?): Any? {
        return adView
    }

    override fun attachListener(adObject: Any?, ad: MediatorExtraData?) {
        // Without both an object and an ad, adapter keeps its previous value.
        if (adObject == null) return
        if (ad == null) return
        // The cast throws if the extractor is not a MyTargetMetaDataExtractor.
        adapter = MyTargetAdHandler(
            adObject,
            AdFormat.INTERSTITIAL,
            ad,
            eventContext.metaDataExtractor as MyTargetMetaDataExtractor
        )
    }

    override fun onAdDisplayed(adObject: Any?) {
        notifyAdWasDisplayed(networkParams.mediatorExtraData.displayInfo)
        eventBus.post(AdEventType.ON_AD_DISPLAYED, adObject)
        // The display object is used when it is an Activity; otherwise the current activity is
        // used, which can be null.
        val activity = when (adObject) {
            is Activity -> adObject
            else -> ActivityHolder.currentActivity()
        }
        // The ad is shown before ON_AD_ACTIVITY_DISPLAYED is posted, and that event may carry
        // null.
        adapter?.showAd(activity)
        eventBus.post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
        // Player data is announced only for video ads with a known activity.
        if (activity != null) {
            if ((adapter?.getAdInfo() as? MyTargetMetaDataExtractor)?.mediaType == AdType.VIDEO) {
                eventBus.post(AdEventType.ON_AD_PLAYER_DATA_READY, activity)
            }
        }
    }

    override fun extractJson(data: Any): JSONObject? {
        return adapter?.getAdInfo()?.data as? JSONObject
    }

    /**
     * Reloading after release lets the next ad see the config registered at that time.
     */
    override fun release() {
        super.release()
        loadInstance()
    }

    override fun prepareAd(adView: Any?): Any? = null

    companion object {
        /**
         * This is null when no MyTarget interstitial object is registered or it is not a
         * MyTargetAdapterHandle.
         */
        var currentInstance: MyTargetAdapterHandle? = null

        // The MyTarget interstitial config is read once when the class is initialised
        init {
            loadInstance()
        }

        fun loadInstance() {
            currentInstance =
                AdapterManager.getInstance()
                    .getAdapterObject(AdSdk.MYTARGET, AdFormat.INTERSTITIAL) as? MyTargetAdapterHandle
        }

        /**
         * Each call wraps whatever currentInstance holds at that moment.
         */
        fun createAdPlacement(adNetworkParams: AdNetworkParams) =
            ExoPlayerWrapper(
                currentInstance, AdRequestConfig(
                    adSdk = AdSdk.MYTARGET,
                    adFormat = AdFormat.INTERSTITIAL,
                    configownerType = PlayerType.JSON,
                    lifecycleScope = adNetworkParams.scope,
                    adObjectType = AdCidType.UNCACHEABLE,
                    httpDispatcher = Dispatchers.IO,
                    workerDispatcher = Dispatchers.Default,
                    playerConfig = null,
                    configOwner = PlayerConfigOwner.AD
                )
            )

        fun createAdParams(adNetworkParams: AdNetworkParams) =
            AdFeatureChain(
                featuresParams = FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adNetworkSdk = AdSdk.MYTARGET,
                    activityName = listOf("com.my.target.common.MyTargetActivity"),
                    adFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    mediationVersion = adNetworkParams.mediatorExtraData.version,
                    adPlacement = createAdPlacement(adNetworkParams)
                )
            )
    }

}
