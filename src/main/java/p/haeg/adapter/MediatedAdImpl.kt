/*
 * Wraps an Amazon banner ad. The feature chain is set up for AMAZON and BANNER, with the mediator
 * and unit id taken from the mediator data. init loads the Amazon banner config, then initialises
 * the ad with a FileUrlEnricher. When the ad loads, its MRAID WebView is looked up and handed to
 * the blocking helper. When ad data is bound, an AmazonBannerAdNetwork is built from the in-app
 * bidding object.
 */
package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class MediatedAdImpl(adNetworkParams: AdNetworkParams) :
    AdWrapperBase(
        adNetworkParams,
        AdFeatureChain(
            FeaturesParams(
                adNetworkParams.eventBus, adNetworkParams.scope,
                AdSdk.AMAZON, emptyList(), AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.adUnitId,
                null
            )
        ), false
    ) {

    private lateinit var config: AmazonBannerConfig

    init {
        // Runs before initAd so that config is assigned first, because reading the lateinit field
        // before that throws UninitializedPropertyAccessException.
        loadConfig()
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, FileUrlEnricher())
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        val dataConfig = config.config
        // The lookup uses the config's md, and any WebView it finds goes to
        // blockingHelper.attachWebView.
        AdObjectFactory.findObject<WebView>(
            AdCidType.AMAZON_GAM_BANNER_MRAID_WEBVIEW, WebView::class.java,
            adObject, dataConfig.md,
            blockingHelper::attachWebView
        )
    }

    override fun onAdDataBound(adObject: Any?, networkAd: MediatorExtraData?) {
        val api = getNetworkParams().bidding
        // adAdapter is null when the params have no in-app bidding object.
        adAdapter = api?.let { AmazonBannerAdNetwork(it, config, networkAd) }
    }

    private fun loadConfig() {
        // This is a plain as cast, so a missing or differently typed registered object throws.
        config = AdapterManager.getInstance().getAdapterObject(
            AdSdk.AMAZON, AdFormat.BANNER
        ) as AmazonBannerConfig
    }
}
