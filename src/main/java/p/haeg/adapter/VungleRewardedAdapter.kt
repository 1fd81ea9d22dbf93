/*
 * Tracks a Vungle rewarded ad. A companion config from AdapterManager is loaded when the class
 * initialises and again in onInit, and every instance shares it. attachListener builds a
 * VungleAdWrapper. setAdObject then runs the display sequence: consume notification, displayed
 * events, showAd, and a WebView search. The search attaches at once or falls back to a
 * DynamicPoller driven by the shared config.
 */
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
         * Lives in the companion, so all instances share it; onInit reloads it for everyone.
         */
        private var sharedConfig: VungleRewardedConfig? = null

        /**
         * Runs once, on first use of the companion, so instances see a config even before any
         * onInit.
         */
        init {
            loadSharedConfig()
        }

        private fun buildAdParams(adNetworkParams: AdNetworkParams) =
            AdFeatureChain(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.VUNGLE,
                    displayActivityClassNameList = listOf("com.vungle.ads.internal.ui.VungleActivity"),
                    adFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId
                )
            )

        private fun loadSharedConfig() {
            sharedConfig =
                AdapterManager.getInstance().getAdapterObject(AdSdk.VUNGLE, AdFormat.REWARDED) as? VungleRewardedConfig?
        }

    }

    init {
        // Initial setup of ad tracking
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun attachListener(adObject: Any?, mediatorData: MediatorExtraData?) {
        if (adObject == null) return

        // Without mediator data no wrapper is built, and adapter stays as it was.
        val adData = mediatorData ?: return

        // Precondition: the network params must carry a VungleAdPayload, since the plain cast
        // throws otherwise.
        adapter = VungleAdWrapper(adObject, adData, AdFormat.REWARDED, getNetworkParams().adData as VungleAdPayload)
    }

    /**
     * The argument is ignored. The JSON comes from the current wrapper and is null without a
     * wrapper or when its data is not a JSONObject.
     */
    override fun extractJson(data: Any): JSONObject? {
        return adapter?.adInfo?.data as? JSONObject
    }

    override fun prepareAd(adObject: Any?): Any? {
        return null
    }

    override fun setAdObject(activity: Any?) {
        // ON_AD_DISPLAYED is posted before the activity is resolved, so it carries the raw
        // argument.
        notifyUserConsumed(getNetworkParams().mediatorExtraData.adObject)
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, activity)
        val currentActivity = if (activity is Activity) activity else ActivityHolder.getCurrentActivity()
        adapter?.showAd(currentActivity)

        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, currentActivity)

        // A WebView found right away is attached and the method returns, so no poller is created.
        HtmlUtils.findWebView(currentActivity)?.let { wv ->
            verificationTracker.attachWebView(wv)
            return
        }
        // With no poller config in the shared config, no later search happens.
        val pollerConfig = sharedConfig?.dynamicPollerConfig ?: return

        // retryCount is delayMultiplayer converted with toInt. The poller gets the WebView search
        // on the same activity, and its callback attaches whatever WebView is found.
        DynamicPoller.create(
            DynamicPollerParams(
                pollIntervalMs = pollerConfig.initialDelayMS,
                timeoutMs = pollerConfig.timeoutMS,
                retryCount = pollerConfig.delayMultiplayer.toInt(),
                coroutineScope = getNetworkParams().scope,
                configKey = "VungleRewardedJsonAdNetwork_dmp_pref_key",
                configVersion = "VungleRewardedJsonAdNetwork"
            ), { HtmlUtils.findWebView(currentActivity) }) {
            verificationTracker.attachWebView(it)
        }
    }

    /**
     * Reloads the shared companion config after the base init, which affects every instance.
     */
    override fun onInit() {
        super.onInit()
        loadSharedConfig()
    }

    override fun findAd(adObject: Any?, sdkViewService: String?): Any? {
        return adObject
    }
}
