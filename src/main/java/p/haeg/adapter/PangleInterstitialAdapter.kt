/*
 * Connects a Pangle interstitial shown through a mediator to the adapter framework. The super
 * constructor gets a feature chain built from the network params, with Pangle's full-screen
 * activity names and a media-player mute controller. The init block then loads the interstitial
 * URL config and binds the ad. attachListener keeps a MediatorAdapterBinding that uses a
 * PangleMetaDataExtractor. findAd starts async URL collection for the verification tracker,
 * setAdObject shows the ad through that binding and posts display events, and extractJson reads
 * the ad data back from the binding. Two pieces of state link these steps: pangleConfig, which
 * building the binding needs, and adapter, which showing the ad needs.
 */
package p.haeg.adapter

import kotlinx.coroutines.Dispatchers
import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * buildParams lives in the companion because a super-constructor argument is evaluated before the
 * instance exists, so it cannot use instance members.
 */
class PangleInterstitialAdapter(adNetworkParams: AdNetworkParams) : AdNetworkAdapter(adNetworkParams,
    buildParams(adNetworkParams)) {

    /**
     * Set by loadConfig during construction and again in onInit; attachListener and findAd both
     * treat null as having no config.
     */
    private var pangleConfig: InterstitialUrlsConfig? = null

    init {
        // The config is loaded before bindAd, because attachListener builds the binding
        // only when pangleConfig is set.
        loadConfig()
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun attachListener(adNetworkInstance: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without mediator data no binding is built, and adapter stays unset.
        if (mediatorExtraData == null) return
        // If the config is null, adapter becomes null, and setAdObject would then throw at
        // adapter.
        adapter = pangleConfig?.let { config ->
            MediatorAdapterBinding(
                mediatorExtraData,
                AdType.INTERSTITIAL_AD_JSON,
                AdFormat.INTERSTITIAL,
                PangleMetaDataExtractor(config,AdCidType.PANGLE_JSON_INTERSTITIAL_DATA
                ,AdCidType.PANGLE_JSON_INTERSTITIAL_ALTERNATIVE_DATA,AdFormat.INTERSTITIAL)
            )
        }
    }





    /**
     * Passes the config's urls.md to UrlCollector, or null when the config or its urls are
     * missing. The callback forwards only non-null results to verificationTracker, and the
     * instance is returned at once, unchanged, without waiting for collection.
     */
    override fun findAd(
        adNetworkInstance: Any?,
        optionalMetaDataArg: String?
    ): Any? {
        val extractData = pangleConfig?.urls?.md
        UrlCollector.collectUrlsAsync(adNetworkInstance, extractData) { adResult ->
            adResult?.let {
                verificationTracker.checkUrls(it)
            }
        }
        return adNetworkInstance
    }


    override fun prepareAd(adNetworkInstance: Any?): Any? {
        return adNetworkInstance
    }

    /**
     * The mediator's ad object is reported as consumed and ON_AD_DISPLAYED is posted before the ad
     * is shown. The activity is the instance itself when it is an Activity, otherwise the current
     * one from ActivityHolder. Both later events carry that same activity, and the WebView search
     * result goes to attachWebView even when it is null.
     */
    override fun setAdObject(adNetworkInstance: Any?) {
        notifyUserConsumed(getNetworkParams().mediatorExtraData.adObject)
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adNetworkInstance)
        val activity: Activity? = (adNetworkInstance as? Activity) ?: ActivityHolder.getCurrentActivity()
        // This needs the binding that attachListener built; a null binding throws here.
        adapter!!.showAd(activity)
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
        getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY,activity)
        HtmlUtils.findWebView(activity?.window?.decorView?.rootView).let {
            verificationTracker.attachWebView(it)
        }
    }

    /**
     * Reloads the config after the base init, so pangleConfig reflects the AdapterManager state at
     * that point.
     */
    override fun onInit() {
        super.onInit()
        loadConfig()

    }


    /**
     * Copies the binding's ad type key onto the verifier when both exist. The return is the
     * binding's adInfo.data only when that is a JSONObject; it is null otherwise, including when
     * no binding exists.
     */
    override fun extractJson(data: Any): JSONObject? {

        adapter?.getAdTypeKey()?.let { adType  ->
            verifier?.adTypeKey = adType
        }

        return adapter?.adInfo?.data as? JSONObject
    }

    private fun loadConfig() {
        // The config is looked up by PANGLE and INTERSTITIAL and cast to InterstitialUrlsConfig.
        pangleConfig = AdapterManager.getInstance().getAdapterObject(AdSdk.PANGLE, AdFormat.INTERSTITIAL) as InterstitialUrlsConfig
    }

    companion object {
        private fun buildParams(adNetworkParams: AdNetworkParams): AdFeatureChain {
            val params = FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PANGLE,
                getSupportedActivities(),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.adUnitId,
                buildPlayerConfig(adNetworkParams)
            )
            return AdFeatureChain(params)
        }

        /**
         * These Pangle SDK full-screen activity class names go into FeaturesParams as the
         * supported activities.
         */
        private fun getSupportedActivities(): List<String> {
            return listOf(
                "com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity"
            )


        }

        /**
         * Wraps a PlayerConfig for Pangle interstitial JSON data, using the params' scope, the
         * Default and Main dispatchers and AD as owner, in the mute controller passed to
         * FeaturesParams.
         */
        private fun buildPlayerConfig(adNetworkParams: AdNetworkParams): MediaPlayerMuteController {
            val playerConfig = PlayerConfig(AdSdk.PANGLE,
                AdFormat.INTERSTITIAL, AdDataType.JSON, adNetworkParams.scope,
                AdCidType.PANGLE_JSON_INTERSTITIAL_MEDIA_PLAYER,
                Dispatchers.Default,Dispatchers.Main,null,
                PlayerConfigOwner.AD)
            return MediaPlayerMuteController(playerConfig)
        }
    }

}
