/*
 * Adapts Yandex interstitial ads to the shared AdNetworkAdapter flow. A feature chain built in the
 * companion is passed to the superclass constructor. Construction loads the config and calls
 * bindAd, which attaches a YandexMediatedAd built with that config. Showing happens in
 * setAdObject, which posts display events on the event bus around adapter.showAd. The config is
 * reloaded on prepare.
 */
package p.haeg.adapter

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

class YandexInterstitialAdapter(
    adNetworkParams: AdNetworkParams,
) : AdNetworkAdapter(adNetworkParams, createParams(adNetworkParams)) {

    /**
     * A null value means AdapterManager held no InterstitialAdditionalData for Yandex
     * interstitials.
     */
    private var yandexConfig: InterstitialAdditionalData? = null

    init {
        // The config has to be loaded before attachListener, which runs during bindAd
        // and reads yandexConfig.
        loadYandexConfig()
        bindAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData, null
        )
    }

    override fun findAd(adObject: Any?, responseInfo: String?): Any? {
        // Loads the ad info from the ad object through a weak reference, then returns the data it
        // produced.
        adapter.getAdInfo()?.loadData(WeakReference(adObject))
        return adapter.getAdInfo()?.data
    }

    override fun attachListener(adObject: Any?, extraData: MediatorExtraData?) {
        // Nothing is attached unless both the ad object and the extra data are present.
        adObject ?: return
        extraData ?: return
        // The data provider captures yandexConfig as it is at this moment, so a later reload does
        // not reach this adapter.
        adapter = YandexMediatedAd(
            adObject, AdFormat.INTERSTITIAL, extraData,
            InterstitialAdDataProvider(yandexConfig)
        )
    }

    override fun setAdObject(adObject: Any?) {
        // The consumed notice names the ad object originally wrapped in the network params, not
        // the argument.
        notifyUserConsumed(getNetworkParams().mediatorExtraData.adObject)
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject)
        // A non-Activity argument falls back to the activity ActivityHolder reports as current.
        val activity = (adObject as? Activity) ?: ActivityHolder.getCurrentActivity()
        adapter.showAd(activity)
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
    }

    override fun onPrepare() {
        super.onPrepare()
        loadYandexConfig()
    }

    override fun extractJson(adObject: Any): JSONObject? {
        return adapter?.getAdInfo()?.data as? JSONObject
    }

    override fun prepareAd(adObject: Any?): Any? {
        return null
    }

    private fun loadYandexConfig() {
        yandexConfig =
            AdapterManager.getInstance().getAdapterObject(AdSdk.YANDEX, AdFormat.INTERSTITIAL) as? InterstitialAdditionalData
    }

    companion object {
        /**
         * This lives in the companion because it runs as a superclass constructor argument, before
         * the instance exists. The class name lets display be matched to Yandex's ad activity.
         */
        fun createParams(adNetworkParams: AdNetworkParams): AdFeatureChain {
            return AdFeatureChain(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.YANDEX,
                    displayActivityClassNameList = listOf("com.yandex.mobile.ads.common.AdActivity"),
                    adFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    null
                )
            )
        }
    }

}
