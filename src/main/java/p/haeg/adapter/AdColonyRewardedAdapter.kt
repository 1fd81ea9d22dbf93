package p.haeg.adapter

import android.webkit.WebView
import com.adcolony.sdk.AdColonyInterstitial
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * This class extends AdWrapperBase and provides functionality for handling AdColony rewarded ads,
 * such as creating the presenter and polling for the ad's WebView once it is displayed.
 *
 * @param adNetworkParams The parameters for the ad network.
 */
class AdColonyRewardedAdapter(adNetworkParams: AdNetworkParams)
    : AdWrapperBase(adNetworkParams, createAdFeatures(adNetworkParams), false) {

    /**
     * Assigned in init before initAd(), so any code run from initAd() or onAdDataBound() can read it;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var config: AdColonyRewardedConfig

    init {
        // Must run before initAd(), because onAdDataBound() builds the CreativeAdTracker from config.
        loadConfig()
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    /** Override setAdObject to provide specific functionality for AdColony rewarded ads. */
    override fun setAdObject(ad: Any?) {
        // The base class runs its show handling first, then the presenter and event bus are told
        // which activity is displayed.
        super.setAdObject(ad)

        // Retrieve the current activity.
        val activity = ActivityHolder.getCurrentActivity()
        adAdapter.showAd(activity)
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)

        // Returns null when the ad cannot be resolved to an AdColonyInterstitial, and then no
        // WebView polling is started.
        val adColonyInterstitial =
            AdObjectFactory.findObject(AdColonyInterstitial::class.java, ad, config.objConfig.md)

        if (adColonyInterstitial != null) {
            val startTime = System.currentTimeMillis()
            val pollerDetails: RefDynamicPollerConfigAdNetworksDetails = config.dynamicPollerConfig
            // The WebView may not exist yet when the ad is shown, so it is polled with a growing
            // delay until found or the timeout ends; the callback gets null on timeout.
            DynamicPoller.create<WebView>(
                DynamicPollerParams(
                    pollerDetails.timeoutMS,
                    pollerDetails.initialDelayMS,
                    pollerDetails.delayMultiplayer.toInt(),
                    getNetworkParams().scope,
                    AdColonyRewardedAdapter::class.java.simpleName,
                    "Adcolony Webview"
                ),
                AdColonyWebViewProvider(adColonyInterstitial, this)) { webView: WebView? ->
                if (webView != null) {
                    blockingHelper.attachWebView(webView)
                } else {
                    // elapsedTime is now minus start, so the value passed here is the time
                    // spent polling.
                    getListenerHolder().reportMissingWebView(
                        from = adColonyInterstitial,
                        md = config.webViewConfig.md,
                        adNetworkClass = AdColonyRewardedAdapter::class.java,
                        functionName = "onAdDisplayed",
                        duration = System.currentTimeMillis() - startTime
                    )
                }
            }
        }
    }

    /**
     * This method is invoked when an ad is successfully loaded.
     * It reports the validation of the ad with AppHarbr using direct mediation.
     */
    override fun onAdLoaded(ad: Any?) {
        // Validation is reported at load time with AD_VALIDATED_ON_DISPLAY, so the actual check is
        // deferred to display.
        getNetworkParams().eventsBridge.reportNotVerified(
            getNetworkParams().mediatorExtraData.adObject,
            AdFormat.REWARDED,
            AdSdk.ADCOLONY,
            getNetworkParams().mediatorExtraData.adUnitId.orEmpty(),
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            getNetworkParams().verificationListener,
            getNetworkParams().listener
        )
    }

    /**
     * Initializes the AdColony rewarded ad presenter based on the provided ad object.
     */
    override fun onAdDataBound(ad: Any?, mediatorExtraData: MediatorExtraData?) {
        adAdapter = AdColonyRewardedPresenter(ad, mediatorExtraData, CreativeAdTracker(AdCidType.ADCOLONY_REWARDED_DATA, config))
    }

    fun destroy() {
        adAdapter?.releaseResources()
    }

    private fun loadConfig() {
        // The cast throws ClassCastException if the registered object for ADCOLONY/REWARDED is not
        // an AdColonyRewardedConfig.
        config = AdapterManager.getInstance().getAdapterObject(AdSdk.ADCOLONY, AdFormat.REWARDED) as AdColonyRewardedConfig
    }

    companion object {
        /**
         * The listed activity name lets the time-limit feature recognise AdColony's full-screen
         * activity.
         */
        fun createAdFeatures(adNetworkParams: AdNetworkParams): AdFeatureChain {
            return AdFeatureChain(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.ADCOLONY,
                    listOf("com.adcolony.sdk.AdColonyInterstitialActivity"),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adUnitId
                )
            )
        }
    }
}
