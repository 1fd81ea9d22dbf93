package p.haeg.adapter

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Handler of a GAM rewarded ad: its display activity is the Google Mobile Ads
 * activity, and the display is reported like the other networks' rewarded handlers.
 */
class GamRewardedAdLoader(adNetworkParams: AdNetworkParams) : AdNetworkAdapterBase(
    adNetworkParams,
    AdFeatureChain(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.GAM,
            displayActivityClassNameList = listOf("com.google.android.gms.ads.AdActivity"),
            adFormat = AdFormat.REWARDED,
            mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
        )
    )
) {
    init {
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    /** No GAM rewarded wrapper exists, so adWrapper stays unset. */
    override fun createAdWrapper(adObject: Any?, mediatorExtraData: MediatorExtraData?) {}

    override fun onAdDisplayed(adObject: Any?) {
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject)
        val activity: Activity? = adObject as? Activity ?: ActivityHolder.getCurrentActivity()
        adWrapper?.showAd(activity)
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
    }
}
