package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Handler of a Facebook (Audience Network) banner: the banner shows in place, so no display
 * activity is watched, and its display is reported on the event bus.
 */
class FacebookBannerDataExtractor(adNetworkParams: AdNetworkParams) : AdNetworkAdapterBase(
    adNetworkParams,
    AdFeatureChain(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.FACEBOOK,
            displayActivityClassNameList = emptyList(),
            adFormat = AdFormat.BANNER,
            mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
        )
    )
) {
    init {
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    /** No Facebook banner wrapper exists, so adWrapper stays unset. */
    override fun createAdWrapper(adObject: Any?, mediatorExtraData: MediatorExtraData?) {}

    override fun onAdDisplayed(adObject: Any?) {
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject)
    }
}
