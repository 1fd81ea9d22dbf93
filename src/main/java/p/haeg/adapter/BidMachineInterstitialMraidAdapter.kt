/*
 * Wraps a BidMachine MRAID interstitial. The companion builds its feature chain, naming
 * MraidActivity as the display activity and setting no player muter. The BidMachine interstitial
 * config is cached in interstitialAd and refreshed whenever tracking stops. onAdDataBound builds
 * BidMachineAdData from the params' AdExtractor, setAdObject shows the ad on an activity and posts
 * ON_AD_ACTIVITY_DISPLAYED, and onAdLoaded searches the ad for its WebView and attaches it to
 * blockingHelper.
 */
package p.haeg.adapter

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BidMachineInterstitialMraidAdapter(
    adNetworkParams: AdNetworkParams
) : AdWrapperBase(
    adNetworkParams,
    createAdapterParams(adNetworkParams),
    false
) {

    /**
     * Null until fetched, and also null when the registered config is missing or not a
     * JsonConfigParser.
     */
    private var interstitialAd: JsonConfigParser? = null

    init {
        // Fetched before initAd so later steps, including onAdLoaded, find the WebView config.
        fetchInterstitialAd()
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    companion object Factory {
        /**
         * Takes the adapter explicitly so the locate callback can reach its blockingHelper.
         */
        private fun onWebViewReady(
            thisRef: BidMachineInterstitialMraidAdapter,
            webView: WebView,
        ) {
            thisRef.blockingHelper.attachWebView(webView)
        }

        /**
         * Called in the superclass constructor arguments, where no instance member is available,
         * so it lives in the companion.
         */
        fun createAdapterParams(adNetworkParams: AdNetworkParams): AdFeatureChain {
            return AdFeatureChain(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.BID_MACHINE,
                    displayActivityClassNameList = listOf("com.explorestack.iab.mraid.MraidActivity"),
                    adFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = null
                )
            )
        }
    }

    override fun onAdDataBound(ad: Any?, mediatorExtraData: MediatorExtraData?) {
        // A null ad or null mediator data leaves adAdapter as it was.
        ad ?: return
        mediatorExtraData ?: return

        // Without an AdExtractor in networkParams, no ad adapter is created.
        val adDataAdapter = getNetworkParams().adData as? AdExtractor<Any> ?: return
        // The cast is unchecked, so only AdExtractor itself is tested, not its type argument.
        adAdapter = BidMachineAdData(ad, AdFormat.INTERSTITIAL, mediatorExtraData, adDataAdapter)
    }

    override fun setAdObject(ad: Any?) {
        super.setAdObject(ad)
        // The ad may itself be the Activity; otherwise the current one is used, which may be null.
        val activity = if (ad is Activity) {
            ad
        } else {
            ActivityHolder.getCurrentActivity()
        }
        // showAd runs even when no activity was found, and the event is then posted with the same,
        // possibly null, activity.
        adAdapter.showAd(activity)

        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
    }

    override fun stopTracking() {
        super.stopTracking()
        // Re-fetched whenever tracking stops so the config matches the stored interstitial object.
        fetchInterstitialAd()
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)

        // Searches the loaded ad for a WebView; successor is null when no config was fetched.
        AdObjectFactory.findObject(
            AdCidType.BID_MACHINE_INTERSTITIAL_WV,
            WebView::class.java,
            ad,
            interstitialAd?.wvConfig?.md
        ) { webView ->
            onWebViewReady(this, webView)
        }
    }

    /**
     * A failed cast stores null instead of throwing.
     */
    private fun fetchInterstitialAd() {
        this.interstitialAd = AdapterManager.instance.getAdapterObject(AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL) as? JsonConfigParser
    }
}
