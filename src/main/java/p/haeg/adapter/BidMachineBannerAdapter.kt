/*
 * Banner wrapper for BidMachine. It fetches its JsonConfigParser from AdapterManager, uses the
 * config's WebView md to find the ad's WebView for blockingHelper, and builds a BidMachineAdData
 * when ad data is bound. The config is read at construction and read again on each stopTracking.
 */
package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BidMachineBannerAdapter(adNetworkParams: AdNetworkParams) : AdWrapperBase(
    adNetworkParams, buildParams(adNetworkParams), false
) {

    private var bidMachineConfig: JsonConfigParser? = null

    init {
        loadConfig()
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    companion object {
        /**
         * Lives in the companion because it runs as a superclass constructor argument, before any
         * instance member exists.
         */
        private fun buildParams(adNetworkParams: AdNetworkParams): AdFeatureChain = AdFeatureChain(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.BID_MACHINE,
                displayActivityClassNameList = emptyList(),
                adFormat = AdFormat.BANNER,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuter = null
            )
        )
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        AdObjectFactory.findObject(
            AdCidType.BID_MACHINE_BANNER_WV,
            WebView::class.java,
            ad,
            bidMachineConfig?.wvConfig?.md
        ) {
            blockingHelper.attachWebView(it)
        }
    }

    override fun onAdDataBound(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        adView ?: return
        mediatorExtraData ?: return
        // A null adView or mediatorExtraData returns before adAdapter is touched, so it keeps its
        // earlier value. A missing config sets it to null.
        adAdapter = this.bidMachineConfig?.let {
            BidMachineAdData(
                adView, AdFormat.BANNER, mediatorExtraData, BidMachineAdHolder(
                    AdFormat.BANNER, it
                )
            )
        }
    }

    override fun stopTracking() {
        super.stopTracking()
        loadConfig()
    }

    private fun loadConfig() {
        // as? yields null when the registered object is absent or is not a JsonConfigParser. In
        // that case onAdLoaded passes a null md and onAdDataBound binds no adapter.
        bidMachineConfig =
            AdapterManager.instance.getAdapterObject(
                AdSdk.BID_MACHINE, AdFormat.BANNER
            ) as? JsonConfigParser
    }
}
