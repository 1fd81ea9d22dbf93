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
     * Assigned in init before setup(), so any code run from setup() or initialize() can read it;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var config: AdColonyRewardedConfig

    init {
        // Must run before setup(), because initialize() builds the CreativeAdTracker from config.
        loadConfig()
        setup(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    /** Override the showAd method to provide specific functionality for AdColony rewarded ads. */
    override fun showAd(ad: Any?) {
        // The base class runs its show handling first, then the presenter and event bus are told
        // which activity is displayed.
        super.showAd(ad)

        // Retrieve the current activity.
        val activity = ActivityHolder.getActivity()
        presenter.onActivityDisplayed(activity)
        eventBus.dispatch(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)

        // Returns null when the ad cannot be resolved to an AdColonyInterstitial, and then no
        // WebView polling is started.
        val adColonyInterstitial =
            AdObjectFactory.findObject(AdColonyInterstitial::class.java, ad, config.objectConfig.md)

        if (adColonyInterstitial != null) {
            val startTime = System.currentTimeMillis()
            val pollerDetails: RefDynamicPollerConfigAdNetworksDetails = config.dynamicPollerConfig
            // The WebView may not exist yet when the ad is shown, so it is polled with a growing
            // delay until found or the timeout ends; the callback gets null on timeout.
            DynamicPoller.start<WebView?>(
                config = DynamicPollerParams(
                    pollerDetails.initialDelayMS,
                    pollerDetails.timeoutMS,
                    pollerDetails.delayMultiplayer,
                    adNetworkParams.coroutineScope,
                    AdColonyRewardedAdapter::class.java.simpleName,
                    "Adcolony Webview"
                ),
                AdColonyWebViewProvider(adColonyInterstitial, this)) { webView ->
                if (webView != null) {
                    webViewHolder.setWebView(webView)
                } else {
                    // elapsedTime is start minus now, so the value passed here is zero or
                    // negative.
                    adPresenter.reportMissingWebView(
                        ad = adColonyInterstitial,
                        md = config.wvConfig.md,
                        aClass = AdColonyRewardedAdapter::class.java,
                        method = "onAdDisplayed",
                        elapsedTime = startTime - System.currentTimeMillis()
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
        adNetworkParams.eventsBridge.reportValidation(
            adNetworkParams.mediatorExtraData.adView,
            AdFormat.REWARDED,
            AdSdk.ADCOLONY,
            adNetworkParams.mediatorExtraData.adUnitId,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            adNetworkParams.verificationListener,
            adNetworkParams.listener
        )
    }

    /**
     * Initializes the AdColony rewarded ad presenter based on the provided ad object.
     */
    override fun initialize(ad: Any?, mediatorExtraData: MediatorExtraData?) {
        presenter = AdColonyRewardedPresenter(ad, mediatorExtraData, CreativeAdTracker(AdCidType.ADCOLONY_REWARDED_DATA, config))
    }

    override fun destroy() {
        presenter.destroy()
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
                    adNetworkParams.coroutineScope,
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
