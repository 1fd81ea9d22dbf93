/*
 * Handles a Yandex MRAID banner on the AdWrapperBase machinery. It loads the Yandex banner config
 * and binds the ad, which is wrapped as a YandexMediatedAd that reads through the params'
 * extractor. On load it finds the banner's WebView and attaches the blocking helper to it. The
 * config is reloaded whenever tracking stops.
 */
package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class YandexMraidBannerAdapter(adNetworkParams: AdNetworkParams) :
    AdWrapperBase(
        adNetworkParams,
        buildFeatureChain(adNetworkParams),
        false
    ) {

    /**
     * Read in onAdLoaded for the WebView search depth.
     */
    private var yandexBannerConfig: YandexBannerConfig? = null

    /**
     * Config is loaded before initAd so that later callbacks can find it.
     */
    init {
        loadYandexConfig()
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onAdDataBound(adObject: Any?, extraDataValue: MediatorExtraData?) {
        // No mediated ad is built without both the ad object and the extra data.
        if (adObject == null) return
        extraDataValue ?: return
        // adData is cast to AdExtractor without checking its type argument; any other type, or
        // null, throws here.
        adAdapter = YandexMediatedAd(adObject, AdFormat.BANNER, extraDataValue, getNetworkParams().adData as AdExtractor<Any>)
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // Attaches the JS wrapper to the banner's WebView; a null config passes a null md.
        AdObjectFactory.findObject(
            InneractiveValue.YANDEX_BANNER_WV,
            WebView::class.java,
            adObject,
            yandexBannerConfig?.wv?.md,
            { wv: WebView? ->
                blockingHelper.attachWebView(wv)
            }
        )
    }

    /**
     * Config is reloaded after tracking stops so it is fresh for the next use.
     */
    override fun stopTracking() {
        super.stopTracking()
        loadYandexConfig()
    }

    fun loadYandexConfig() {
        // A safe cast leaves the config null when the registered object is not a
        // YandexBannerConfig.
        yandexBannerConfig = AdapterManager.getInstance()
            .getAdapterObject(AdSdk.YANDEX, AdFormat.BANNER) as? YandexBannerConfig
    }

    companion object {
        /**
         * Lives in the companion because it is called within the superclass constructor call,
         * before an instance exists to call members on.
         */
        fun buildFeatureChain(adNetworkParams: AdNetworkParams): AdFeatureChain {
            // Fixed to YANDEX and BANNER with no display activities and no playerMuter; only the
            // bus, scope, mediator SDK and unit id come from the params.
            return AdFeatureChain(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.YANDEX,
                    displayActivityClassNameList = emptyList(),
                    adFormat = AdFormat.BANNER,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = null
                )
            )
        }
    }
}
