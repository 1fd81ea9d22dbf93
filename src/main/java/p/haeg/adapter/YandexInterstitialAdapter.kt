package p.haeg.adapter

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * Interstitial adapter for Yandex. It tracks the ad activity, filtered by its class name, and
 * builds a Yandex wrapper around the shown ad.
 */
class YandexInterstitialAdapter(
    adNetworkParams: AdNetworkParams,
) : AdNetworkAdapter(adNetworkParams, createParams(adNetworkParams)) {

    private var yandexConfig: InterstitialAdditionalData? = null

    init {
        // The config has to be loaded before bindAdWrapper, which may run during session creation
        // and reads yandexConfig.
        loadYandexConfig()
        createAdSession(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData, null
        )
    }

    override fun getAdData(adObject: Any?, responseInfo: String?): Any? {
        // Only a weak reference is kept, so the ad object can still be garbage collected.
        adWrapper.adInfo?.setWeakData(WeakReference(adObject))
        return adWrapper.adInfo?.data
    }

    override fun bindAdWrapper(adObject: Any?, extraData: MediatorExtraData?) {
        // If either the ad or the extra data is null, the wrapper is left unchanged.
        adObject ?: return
        extraData ?: return
        adWrapper = YandexMediatedAd(
            adObject, AdFormat.INTERSTITIAL, extraData,
            InterstitialAdDataProvider(yandexConfig)
        )
    }

    override fun onShow(adObject: Any?) {
        trackSdk(adNetworkParams.mediatorExtraData.adSdk)
        eventBus.dispatch(AdEventType.ON_AD_DISPLAYED, adObject)
        // A show object that is not an Activity falls back to the current foreground activity.
        val activity = (adObject as? Activity) ?: ActivityHolder.currentActivity()
        adWrapper.showAd(activity)
        eventBus.dispatch(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
    }

    override fun reload() {
        super.reload()
        // The config is read again on reload so that later wrappers use the current provider data.
        loadYandexConfig()
    }

    override fun getJsonData(adObject: Any): JSONObject? {
        return adWrapper?.adInfo?.data as? JSONObject
    }

    override fun getAdObjectData(adObject: Any?): Any? {
        return null
    }

    private fun loadYandexConfig() {
        yandexConfig =
            AdapterManager.getInstance().getAdapterObject(AdSdk.YANDEX, AdFormat.INTERSTITIAL) as? InterstitialAdditionalData
    }

    companion object {
        fun createParams(adNetworkParams: AdNetworkParams): AdFeatureChain {
            return AdFeatureChain(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    classToTrack = AdSdk.YANDEX,
                    classNamesToFilter = listOf("com.yandex.mobile.ads.common.AdActivity"),
                    adFormat = AdFormat.INTERSTITIAL,
                    mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    null
                )
            )
        }
    }

}
