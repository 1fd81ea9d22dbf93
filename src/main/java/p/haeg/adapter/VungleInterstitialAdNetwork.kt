/*
 * Tracks a Vungle interstitial. The Vungle interstitial config sits in a companion field shared by
 * all instances. It is loaded when the companion is first set up and reloaded in each onInit.
 * Construction binds the ad view. attachListener wraps the ad in VungleAdWrapper. On display,
 * setAdObject reports consumption and display events and shows the ad in an activity. It then
 * attaches the activity's WebView to verification, polling for it when it is not found at once.
 */
package p.haeg.adapter

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class VungleInterstitialAdNetwork(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter(adNetworkParams, createConfig(adNetworkParams)) {
    companion object {
        /**
         * Companion state, so the latest config loaded by any instance is the one every instance's
         * polling uses.
         */
        private var loadedAd: VungleInterstitialConfig? = null

        fun createConfig(params: AdNetworkParams): AdFeatureChain {
            val featureParams = FeaturesParams(
                params.eventBus,
                params.scope,
                adSdk = AdSdk.VUNGLE,
                displayActivityClassNameList = listOf("com.vungle.ads.internal.ui.VungleActivity"),
                adFormat = AdFormat.INTERSTITIAL,
                mediationSdk = params.mediatorExtraData.mediatorSdk,
                adUnitId = params.mediatorExtraData.adUnitId,
                null
            )
            return AdFeatureChain(featureParams)
        }

        /**
         * Runs when the companion is first initialized, which the constructor's createConfig call
         * causes, so the config is read before the first instance exists.
         */
        init {
            preloadAd()
        }

        fun preloadAd() {
            storeLoadedAd(
                AdapterManager
                    .getInstance()
                    .getAdapterObject(AdSdk.VUNGLE, AdFormat.INTERSTITIAL) as? VungleInterstitialConfig
            )
        }

        fun storeLoadedAd(ad: VungleInterstitialConfig?) {
            loadedAd = ad
        }
    }

    init {
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * The value is returned as given; specialValueIndicator is not used.
     */
    override fun findAd(value: Any?, specialValueIndicator: String?): Any? = value

    override fun attachListener(adObject: Any?, mediatorData: MediatorExtraData?) {
        // With a null ad or mediator data no wrapper is built and adapter keeps whatever it held.
        if (adObject == null) {
            return
        }

        if (mediatorData == null) {
            return
        }

        // adData must be a VungleAdPayload or the cast throws.
        adapter =
            VungleAdWrapper(
                ad = adObject,
                mediatorExtraData = mediatorData,
                adFormat = AdFormat.INTERSTITIAL,
                payload = getNetworkParams().adData as VungleAdPayload
            )
    }

    override fun setAdObject(adObject: Any?) {
        // Reports consumption of the mediator's ad object, not the object passed in.
        notifyUserConsumed(getNetworkParams().mediatorExtraData.adObject)

        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject)

        // An Activity passed in is used directly; any other value falls back to the current
        // activity.
        val activity = if (adObject is Activity) adObject else ActivityHolder.getCurrentActivity()
        adapter.showAd(activity)

        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)

        val webView = HtmlUtils.findWebView(activity)
        // A WebView found at once is attached and polling is skipped.
        if (webView != null) {
            verificationTracker.attachWebView(webView)
            return
        }

        // Not found webView, so go for the polling findWebView DMP feature
        val adDataHolder = loadedAd?.dynamicPollerConfig ?: return
        // Polls for the WebView in the same activity. delayMultiplayer is truncated to give
        // retryCount, so 2.7 gives 2 retries.
        DynamicPoller.create(
            dynamicPollerParams =
                DynamicPollerParams(
                    pollIntervalMs = adDataHolder.initialDelayMS,
                    timeoutMs = adDataHolder.timeoutMS,
                    retryCount = adDataHolder.delayMultiplayer.toInt(),
                    coroutineScope = getNetworkParams().scope,
                    configKey = "VungleInterstitialJsonAdNetwork_dmp_pref_key",
                    configVersion = "VungleInterstitialJsonAdNetwork"
                ),
            content = { HtmlUtils.findWebView(activity) },
            callback = { webView -> verificationTracker.attachWebView(webView) }
        )
    }

    override fun prepareAd(adObject: Any?): Any? = null

    override fun onInit() {
        super.onInit()
        // Reloads the shared config so later displays poll with current settings.
        preloadAd()
    }

    /**
     * Reads the JSON from the wrapper's ad info, not from data; a null wrapper or non-JSON data
     * gives null.
     */
    override fun extractJson(data: Any): JSONObject? = adapter?.adInfo?.data as? JSONObject
}
