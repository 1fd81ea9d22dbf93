/*
 * Adapts a Yandex banner ad delivered through mediation. The ad object and its JSON come from the
 * network params' ad data rather than from the view. attachListener wraps them in a
 * YandexMediatedAd that extractJson later reads. The Yandex banner config is fetched from
 * AdapterManager on construction and again on each onPrepare.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class YandexBannerAdapter5(
    adNetworkParams: AdNetworkParams
) : AdNetworkAdapter(adNetworkParams, buildFeatureChain(adNetworkParams)){

    private var yandexConfig: YandexBannerConfig? = null
    private var adLoaded = false

    init {
        // The config is read before bindAd runs.
        loadYandexConfig()
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractJson(data: Any): JSONObject? {
        // The data argument is unused; the result is null until attachListener has set adapter, or
        // when its ad info is not a JSONObject.
        return (adapter?.getAdInfo()?.data as? JSONObject)
    }

    override fun attachListener(adObject: Any?, extraData: MediatorExtraData?) {
        // Both values are required; if either is missing, adapter keeps its previous value.
        adObject?: return
        extraData ?: return
        adapter = YandexMediatedAd(adObject, AdFormat.BANNER, extraData, getNetworkParams().adData as AdExtractor<Any>)
    }

    override fun findAd(adView: Any?, adData: String?): Any? {
        // Both arguments are ignored; the ad object is always taken from the network params' ad
        // data.
        return getNetworkParams().adData?.data
    }

    companion object {
        /**
         * Lives in the companion because the chain is needed as a superclass constructor argument,
         * before any instance member can be called.
         */
        fun buildFeatureChain(adNetworkParams: AdNetworkParams): AdFeatureChain {
            val params = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.YANDEX,
                displayActivityClassNameList = emptyList(),
                adFormat = AdFormat.BANNER,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuter = null
            )
            return AdFeatureChain(params)
        }
    }

    private fun loadYandexConfig() {
        yandexConfig = AdapterManager.getInstance().getAdapterObject(
            AdSdk.YANDEX,
            AdFormat.BANNER
        ) as? YandexBannerConfig
    }

    override fun onPrepare() {
        super.onPrepare()
        loadYandexConfig()
    }

    override fun onAdLoaded(adObject: Any?) {
        adLoaded = true
        super.onAdLoaded(adObject)
    }

    override fun prepareAd(adObject: Any?): Any? {
        return null
    }

}
