/*
 * Adapts a Pangle banner for the verification pipeline. The companion builds the feature chain
 * handed to AdNetworkAdapter, with an ExpressVideoMuter for the JSON banner player. Construction
 * loads the Pangle banner config and then binds the ad. attachListener creates a
 * MediatorAdapterBinding backed by a PangleBannerHandler, and findAd attaches the banner's WebView
 * to verification. extractJson reads the ad info JSON from that binding, and onAdLoaded posts a
 * player-data event for video ads. The config is reloaded on every onInit.
 */
package p.haeg.adapter

import android.webkit.WebView
import kotlinx.coroutines.Dispatchers
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import org.json.JSONObject

internal class PangleBannerProvider(adNetworkParams: AdNetworkParams) :

    AdNetworkAdapter(
        adNetworkParams, createParams(adNetworkParams)
    ) {

    /**
     * While null, attachListener sets adapter to null and findAd passes a null md to the lookup.
     */
    private var pangleConfig: PangleBannerConfig? = null

    companion object {

        /**
         * Lives in the companion because the chain must exist for the superclass constructor call,
         * before any instance field is set.
         */
        private fun createParams(adNetworkParams: AdNetworkParams): AdFeatureChain {
            return AdFeatureChain(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.PANGLE,
                    emptyList(),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.mediationUnitId,
                    createPlayerParams(adNetworkParams)
                )
            )
        }

        /**
         * The player config comes from the Dispatchers values and is owned by the ad.
         */
        private fun createPlayerParams(adNetworkParams: AdNetworkParams): ExpressVideoMuter {
            return ExpressVideoMuter(
                PlayerConfig(
                    AdSdk.PANGLE,
                    AdFormat.BANNER,
                    AdDataType.JSON,
                    adNetworkParams.scope,
                    AdCidType.PANGLE_JSON_BANNER_CUSTOM_VIDEO_PLAYER,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    null,
                    PlayerConfigOwner.AD
                )
            )
        }
    }

    /**
     * Config must load before bindAd, because binding can reach attachListener, which reads
     * pangleConfig.
     */
    init {
        loadPangleConfig()
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * False whenever no binding is attached.
     */
    private fun isUnifiedVideoAd() = adapter?.adType == AdType.VIDEO

    private fun loadPangleConfig() {
        pangleConfig =
            AdapterManager.getInstance().getAdapterObject(AdSdk.PANGLE, AdFormat.BANNER) as PangleBannerConfig
    }

    override fun attachListener(sdkAdObject: Any?, networkAd: MediatorExtraData?) {
        // Without mediator data no binding is made, and adapter keeps its previous value.
        networkAd ?: return
        adapter = pangleConfig?.let { pangleConfig ->
            MediatorAdapterBinding(
                networkAd,
                AdType.NATIVE_BANNER_AD,
                AdFormat.BANNER,
                PangleBannerHandler(pangleConfig)
            )
        }
    }

    override fun findAd(sdkAdObject: Any?, mediationAdapter: String?): Any? {
        if (sdkAdObject == null) return null

        // Without the Pangle SDK class the object is returned as is, skipping the PAGBannerAd
        // cast.
        if (!ClassChecker.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            return sdkAdObject
        }

        (sdkAdObject as? PAGBannerAd)?.run {
            verificationTracker.attachWebView(
                AdObjectFactory.findObject(
                    InneractiveValue.PANGLE_JSON_BANNER_WEBVIEW,
                    WebView::class.java,
                    bannerView,
                    pangleConfig?.webView?.md
                )
            )
        }
        return sdkAdObject
    }

    override fun onInit() {
        super.onInit()
        loadPangleConfig()
    }

    override fun extractJson(data: Any): JSONObject? {
        // The JSON comes from the binding's ad info, not from data. A missing binding or a
        // non-JSONObject value gives null.
        adapter?.getAdTypeKey()?.let { verifier?.adTypeKey = it }
        return adapter?.adInfo?.data as? JSONObject
    }

    override fun prepareAd(adObject: Any?): Any? {
        // Returns null for every input.
        return null
    }

    override fun onAdLoaded(sdkAdObject: Any?) {
        super.onAdLoaded(sdkAdObject)
        // Only video ads post ON_AD_PLAYER_DATA_READY, after the base class has handled the load.
        if (isUnifiedVideoAd()) {
            getEventBus().post(
                AdEventType.ON_AD_PLAYER_DATA_READY, sdkAdObject
            )
        }
    }
}
