package p.haeg.adapter

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class VungleRewardedAdapter(
    adNetworkParams: AdNetworkParams
) : AdNetworkAdapter(
    adNetworkParams,
    buildAdParams(adNetworkParams)
) {

    companion object {
        /**
         * Lives in the companion, so all instances share it; onReset reloads it for everyone.
         */
        private var sharedConfig: SharedConfig? = null

        init {
            loadSharedConfig()
        }

        private fun buildAdParams(adNetworkParams: AdNetworkParams) =
            AdFeatureChain(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.VUNGLE,
                    activityToFind = listOf("com.vungle.ads.internal.ui.VungleActivity"),
                    adFormat = AdFormat.REWARDED,
                    mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    mediatorAdUnitId = adNetworkParams.mediatorExtraData.mediatorAdUnitId
                )
            )

        private fun loadSharedConfig() {
            sharedConfig =
                AdapterManager.instance.getAdapterObject(AdSdk.VUNGLE, AdFormat.REWARDED) as? SharedConfig?
        }

    }

    init {
        // Initial setup of ad tracking
        setupAdTracking(adNetworkParams.adView, adNetworkParams.mediatorExtraData)
    }

    override fun setupAdTracking(adObject: Any?, mediatorData: MediatorExtraData?) {
        if (adObject == null) return

        // Without mediator data no wrapper is built, and adWrapper stays as it was.
        val adData = mediatorData ?: return

        // Unchecked cast: adData of another type throws here.
        adWrapper = VungleAdWrapper(adObject, adData, AdFormat.REWARDED, networkParams.adData as VungleAdPayload)
    }

    override fun extractJsonData(data: Any): JSONObject? {
        return adWrapper?.adInfo?.data as? JSONObject
    }

    override fun getAdMetadata(adObject: Any?): Any? {
        return null
    }

    override fun onAdDisplayed(activity: Any?) {
        setAdNetworkName(networkParams.mediatorExtraData.adNetworkName)
        eventsBridge.emit(AdEventType.ON_AD_DISPLAYED, activity)
        // Falls back to the holder's activity when the display callback gives none.
        val currentActivity = if (activity is Activity) activity else ActivityHolder.currentActivity
        adWrapper?.showAd(currentActivity)

        eventsBridge.emit(AdEventType.ON_AD_ACTIVITY_DISPLAYED, currentActivity)

        // When the web view already exists it is attached at once and polling is skipped.
        HtmlUtils.findWebView(currentActivity)?.let { wv ->
            jsWrapperFlow.attachWebView(wv)
            return
        }
        // With no poller config, a web view that appears later is never attached.
        val pollerConfig = sharedConfig?.dynamicPollerConfig ?: return

        // Polls until a web view turns up in the same activity or the timeout ends, with the delay
        // growing by the multiplier.
        DynamicPoller.factory.startPolling(
            DynamicPollerParams(
                initialDelay = pollerConfig.initialDelayMS,
                timeout = pollerConfig.timeoutMS,
                intervalMultiplier = pollerConfig.delayMultiplayer,
                scope = networkParams.scope,
                dmpPrefKey = "VungleRewardedJsonAdNetwork_dmp_pref_key",
                adapterTag = "VungleRewardedJsonAdNetwork"
            ), { HtmlUtils.findWebView(currentActivity) }) {
            jsWrapperFlow.attachWebView(it)
        }
    }

    /**
     * Reloads the shared config after reset so changed remote settings take effect.
     */
    override fun onReset() {
        super.onReset()
        loadSharedConfig()
    }

    override fun resolveAdObject(adObject: Any?, sdkViewService: String?): Any? {
        return adObject
    }
}
