package p.haeg.adapter

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Handler of an AdMob interstitial: its display activity is the Google Mobile Ads
 * activity, and the display is reported like the other networks' interstitial handlers.
 */
class AdMobInterstitialHandler(adNetworkParams: AdNetworkParams) : AdNetworkAdapterBase(
    adNetworkParams,
    AdFeatureChain(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.ADMOB,
            displayActivityClassNameList = listOf("com.google.android.gms.ads.AdActivity"),
            adFormat = AdFormat.INTERSTITIAL,
            mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
        )
    )
) {
    init {
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    /** No AdMob interstitial wrapper exists, so adWrapper stays unset. */
    override fun createAdWrapper(adObject: Any?, mediatorExtraData: MediatorExtraData?) {}

    override fun onAdDisplayed(adObject: Any?) {
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject)
        val activity: Activity? = adObject as? Activity ?: ActivityHolder.getCurrentActivity()
        adWrapper?.showAd(activity)
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
    }
}
