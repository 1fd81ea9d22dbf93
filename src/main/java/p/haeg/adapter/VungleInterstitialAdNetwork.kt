package p.haeg.adapter

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * Interstitial adapter for Vungle; its vendor view is the Vungle activity class.
 */
class VungleInterstitialAdNetwork(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter(adNetworkParams, createConfig(adNetworkParams)) {
    companion object {
        /**
         * Shared across all instances; it holds whatever adapter config was last fetched, or null.
         */
        private var loadedAd: VungleInterstitialConfig? = null

        fun createConfig(params: AdNetworkParams): AdFeatureChain {
            val featureParams = FeaturesParams(
                params.eventBus,
                params.scope,
                adSdk = AdSdk.VUNGLE,
                vendorViews = listOf("com.vungle.ads.internal.ui.VungleActivity"),
                adFormat = AdFormat.INTERSTITIAL,
                wrappedAdNetwork = params.mediatorExtraData.mediatorSdk,
                wrappedAdFormat = params.mediatorExtraData.mediatorAdFormat,
                null
            )
            return AdFeatureChain(featureParams)
        }

        /**
         * Fetches the config once, when the companion is first used.
         */
        init {
            preloadAd()
        }

        fun preloadAd() {
            // The safe cast stores null when the registered object is missing or of another type.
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
        prepareAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun wrapValue(value: Any?, specialValueIndicator: String?): Any? = value

    override fun setupAd(adObject: Any?, mediatorData: MediatorExtraData?) {
        // Without both an ad object and mediator data, no wrapper is built and the previous one is
        // kept.
        if (adObject == null) {
            return
        }

        if (mediatorData == null) {
            return
        }

        adWrapper =
            VungleAdWrapper(
                ad = adObject,
                mediatorData = mediatorData,
                adFormat = AdFormat.REWARDED,
                payload = getAdNetworkData().adData as VungleMetaDataExtractor
            )
    }

    override fun showAd(adObject: Any?) {
        updateMediatorInfo(getAdNetworkParams().mediatorExtraData.mediatorInfo)

        getEventDispatcher().dispatch(AdEventType.ON_AD_DISPLAYED, adObject)

        // Uses the ad object when it is an Activity, otherwise falls back to the current activity.
        val activity = if (adObject is Activity) adObject else ActivityHolder.getCurrentActivity()
        adWrapper.showAd(activity)

        getEventDispatcher().dispatch(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)

        // Tries a direct lookup first; polling starts only when no WebView is in the view tree
        // yet.
        val webView = HtmlUtils.findWebView(activity)
        if (webView != null) {
            jsWrapper.onWebViewFound(webView)
            return
        }

        // Not found webView, so go for the polling findWebView DMP feature
        val adDataHolder = loadedAd?.getDynamicPollerConfig() ?: return
        DynamicPoller.factory.poll(
            parameters =
                DynamicPollerParams(
                    initialDelayMs = adDataHolder.getInitialDelayMS(),
                    timeoutMs = adDataHolder.getTimeoutMS(),
                    delayMultiplier = adDataHolder.getDelayMultiplayer(),
                    scope = getAdNetworkParams().scope,
                    cacheKey = "VungleInterstitialJsonAdNetwork_dmp_pref_key",
                    logsTag = "VungleInterstitialJsonAdNetwork"
                ),
            pollableItem = { HtmlUtils.findWebView(activity) },
            onResult = { webView -> jsWrapper.onWebViewFound(webView) }
        )
    }

    override fun getAdView(adObject: Any?): Any? = null

    override fun destroy() {
        super.destroy()
        // Fetches the shared config again so the next instance sees current settings.
        preloadAd()
    }

    override fun getAdData(data: Any): JSONObject? = adWrapper?.adInfo?.data as? JSONObject
}
