/*
 * Prepares a rewarded ad for the feature chain, binds it, and feeds what it finds to the
 * verification tracker. The companion functions build the chain parameters, including the display
 * activity class names and a media-player mute controller, before the superclass is constructed.
 * The init block reads the Pangle rewarded config and then calls bindAd. attachListener builds a
 * MediatorAdapterBinding from that config, and findAd collects URLs from the ad object for the
 * tracker. setAdObject posts the display events, shows the ad on an activity and hands that
 * activity's web view to the tracker. onInit reloads the config.
 */
package p.haeg.adapter

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * buildParams lives in the companion because it runs while the superclass constructor arguments
 * are evaluated, before any instance state of this class exists.
 */
internal class AdNetworkHandlerImpl(adNetworkParams: AdNetworkParams) : AdNetworkAdapter(adNetworkParams, buildParams(adNetworkParams)) {

    private var pangleConfig: PangleRewardedConfig? = null

    companion object {
        /**
         * SDK and format are fixed to PANGLE and REWARDED, while the mediation SDK and ad unit id
         * come from the mediator extra data.
         */
        private fun buildParams(adNetworkParams: AdNetworkParams): AdFeatureChain {
            val featureParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.PANGLE,
                displayActivityClassNameList = getRewardedActivities(),
                adFormat = AdFormat.REWARDED,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuter = buildPlayerConfig(adNetworkParams)
            )
            return AdFeatureChain(featureParams)
        }

        /**
         * These class names become displayActivityClassNameList in the feature parameters.
         */
        fun getRewardedActivities() = listOf(
            "com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity",
            "com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity",
        )

        /**
         * The player config reads JSON data through the rewarded media-player cid, gets
         * Dispatchers.IO and Dispatchers.Default in that order, and uses the AD player key.
         */
        fun buildPlayerConfig(adNetworkParams: AdNetworkParams) = MediaPlayerMuteController(
            PlayerConfig(
                AdSdk.PANGLE,
                AdFormat.REWARDED,
                AdDataType.JSON,
                adNetworkParams.scope,
                AdCidType.PANGLE_JSON_REWARDED_MEDIA_PLAYER,
                Dispatchers.IO,
                Dispatchers.Default,
                null,
                playerKey = PlayerConfigOwner.AD
            )
        )
    }

    init {
        // The config is loaded before bindAd, so pangleConfig is already set if binding reaches
        // attachListener or findAd.
        loadPangleConfig()
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }


    override fun attachListener(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without mediator data no binding is built and adapter keeps its previous value.
        if (mediatorExtraData == null) return
        // When pangleConfig is null, the let yields null, and that null is what gets assigned.
        adapter = pangleConfig?.let {
            MediatorAdapterBinding(
                mediatorExtraData,
                AdType.REWARDED_AD_JSON,
                AdFormat.REWARDED,
                PangleMetaDataExtractor(
                    it,
                    AdCidType.PANGLE_JSON_REWARDED_DATA,
                    AdCidType.PANGLE_JSON_REWARDED_ALTERNATIVE_DATA,
                    AdFormat.REWARDED,
                ),
            )
        }
    }

    override fun findAd(adObject: Any?, entryKey: String?): Any? {
        // URL collection runs asynchronously and gets the config's md value, or null when no
        // config is loaded. Only a non-null result reaches verificationTracker.checkUrls, and
        // findAd returns the object unchanged.
        UrlCollector.collectUrlsAsync(adObject, pangleConfig?.urls?.md) {
            it?.let(verificationTracker::checkUrls)
        }
        return adObject
    }

    override fun setAdObject(adObject: Any?) {
        // The events go out in a fixed order: user consumed, ad displayed, then showAd, then
        // activity displayed and player data ready, both carrying the same activity.
        notifyUserConsumed(getNetworkParams().mediatorExtraData.adObject)
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject)
        // When adObject is not an Activity, the current activity from ActivityHolder is used
        // instead.
        val activity = adObject as? Activity ?: ActivityHolder.getCurrentActivity()
        adapter.showAd(activity)
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
        getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, activity)
        // root is null when there is no activity or window, and findWebView then receives null.
        val root = activity?.window?.decorView?.rootView
        verificationTracker.attachWebView(HtmlUtils.findWebView(root))
    }

    override fun onInit() {
        super.onInit()
        loadPangleConfig()
    }

    /**
     * The data argument is ignored, and null is returned unless the adapter's stored data is a
     * JSONObject.
     */
    override fun extractJson(data: Any): JSONObject? {
        return adapter.adInfo?.data as? JSONObject
    }

    override fun prepareAd(ad: Any?): Any? {
        return ad
    }

    private fun loadPangleConfig() {
        // The cast is nullable, so a missing or differently typed Pangle rewarded config
        // leaves the field null.
        pangleConfig = AdapterManager.getInstance()
            .getAdapterObject(AdSdk.PANGLE, AdFormat.REWARDED) as? PangleRewardedConfig
    }
}
