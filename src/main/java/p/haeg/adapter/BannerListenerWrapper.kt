/*
 * Sets up an AdColony banner feature chain with no display activity names, carrying the mediator's
 * SDK and ad unit, and initialises the ad from the params as soon as it is built.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * The handler of one filled AdColony banner: its creative id is read by the AdColony presenter, and
 * its WebView is looked for in the banner's container once it has loaded.
 */
class BannerListenerWrapper(adNetworkParams: AdNetworkParams) : AdWrapperBase(
    adNetworkParams, AdFeatureChain(
        FeaturesParams(
            adNetworkParams.eventBus, adNetworkParams.scope,
            AdSdk.ADCOLONY, emptyList(), AdFormat.BANNER,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.adUnitId
        )
    ), false
) {

    init {
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun onAdDataBound(adData: Any?, data: MediatorExtraData?) {
        // The cast throws ClassCastException if the registered AdColony banner object is not an
        // AdColonyBannerConfig.
        val config = AdapterManager.getInstance().getAdapterObject(AdSdk.ADCOLONY, AdFormat.BANNER) as AdColonyBannerConfig
        adAdapter = AdColonyRewardedPresenter(adData, data, AdCreativeIdExtractor(AdFormat.BANNER, config, AdCidType.ADCOLONY_BANNER_CID))
    }

    override fun onAdLoaded(ref: Any?) {
        super.onAdLoaded(ref)
        // The base onAdLoaded runs first; without a container in the params, no WebView is looked
        // for.
        getNetworkParams().container?.let { blockingHelper.attachWebView(HtmlUtils.findWebView(it)) }
    }
}
