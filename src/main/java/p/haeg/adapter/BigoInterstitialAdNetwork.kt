/*
 * Adapts a Bigo interstitial for verification. Construction loads the interstitial config, then
 * binds the ad, which builds a loader and renderer from that config. setAdObject registers the
 * Bigo activity names, shows the ad through the adapter and posts a displayed event. onAdLoaded
 * searches the loaded source for a WebView and hands it to the blocking helper, and stopTracking
 * reloads the config so later binds use the current adapter object.
 */
package p.haeg.adapter

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class BigoInterstitialAdNetwork(
    adNetworkParams: AdNetworkParams,
) : AdWrapperBase(
    adNetworkParams,
    createScope(adNetworkParams),
    false
) {

    private var config: BigoInterstitialConfig? = null

    init {
        // Config is loaded before initAd because onAdDataBound builds the loader only when config is
        // set.
        loadConfig()
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    fun loadConfig() {
        config = AdapterManager.getInstance()
            .getAdapterObject(AdSdk.BIGO_ADS, AdFormat.INTERSTITIAL) as BigoInterstitialConfig
    }

    /**
     * Leaves adAdapter unchanged when the ad, the mediator data or the config is null.
     */
    override fun onAdDataBound(adObject: Any?, mediatorData: MediatorExtraData?) {
        when {
            adObject == null -> return

            mediatorData == null -> return

            else -> config?.let {
                // The interstitial reuses the rewarded loader and renderer, told apart by the
                // INTERSTITIAL format and the interstitial data reference.
                adAdapter = BigoRewardedAdLoader(
                    ad = adObject,
                    adFormat = AdFormat.INTERSTITIAL,
                    mediatorExtraData = mediatorData,
                    extractor = BigoRewardedRenderer(
                        adFormat = AdFormat.INTERSTITIAL,
                        config = it,
                        dataRefId = AdCidType.BIGO_INTERSTITIAL_DATA
                    )
                )
            }
        }
    }

    private fun bindWebView(view: WebView?) {
        blockingHelper.attachWebView(view)
    }

    override fun setAdObject(adObject: Any?) {
        super.setAdObject(adObject)
        getFeatures().updateDisplayActivityClassNames(activityClassNames)
        // An Activity passed as the ad object is used directly; any other object falls back to the
        // current activity from ActivityHolder.
        val activity = if (adObject is Activity) adObject else ActivityHolder.getCurrentActivity()
        adAdapter.showAd(activity)
        getEventBus()
            .post(
                AdEventType.ON_AD_ACTIVITY_DISPLAYED,
                activity
            )
    }

    override fun stopTracking() {
        super.stopTracking()
        loadConfig()
    }

    override fun onAdLoaded(source: Any?) {
        super.onAdLoaded(source)
        AdObjectFactory.findObject(
            InneractiveValue.BIGO_INTERSTITIAL_WV,
            WebView::class.java,
            source,
            config?.wv?.md
        ) {
            bindWebView(it)
        }
    }

    companion object {

        /**
         * This is a getter, so each read builds a new list; the same names feed both the feature
         * chain and setAdObject.
         */
        private val activityClassNames
            get() = listOf("sg.bigo.ads.api.AdActivity", "sg.bigo.ads.api.CompanionAdActivity")

        private fun createScope(adNetworkParams: AdNetworkParams): AdFeatureChain {
            return with(adNetworkParams) {
                AdFeatureChain(
                    FeaturesParams(
                        eventBus,
                        scope,
                        AdSdk.BIGO_ADS,
                        activityClassNames,
                        AdFormat.INTERSTITIAL,
                        mediatorExtraData.mediatorSdk,
                        mediatorExtraData.adUnitId,
                        null
                    )
                )
            }
        }
    }
}
