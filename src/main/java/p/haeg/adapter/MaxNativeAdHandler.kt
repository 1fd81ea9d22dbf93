package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import org.json.JSONObject

class MaxNativeAdHandler(mediationParams: MediationParams) :
    NativeAdLoaderBase<MaxAd>(mediationParams, null) {

    /**
     * adType comes from the current adController, which prepareAd may replace.
     */
    override fun buildEventData(nativeAd: MaxAd, json: JSONObject?) =
        AdContext(
            placementId = nativeAd.adUnitId, adType = adController.adType
        )

    override fun prepareAd(nativeAd: MaxAd) {
        val data = MediatorExtraData(
            AdSdk.MAX,
            nativeAd,
            AdFormat.NATIVE,
            nativeAd.adUnitId
        ).apply {
            creativeId = nativeAd.creativeId
            placementId = nativeAd.adUnitId
            winningCredentials = AppLovinJsonParser.getWinningCredentials(nativeAd)
        }
        // With in-app bidding, the bundle's adapter_class is used. AppLovin's adapter name is the
        // fallback when there is no bidding, no bundle or no such entry.
        val adNetworkName = inAppBidding?.let {
            data.bidBundle?.getString("adapter_class") ?: AppLovinJsonParser.extractAdapterName(nativeAd)
        } ?: AppLovinJsonParser.extractAdapterName(nativeAd)

        adWrapper = AdNetworkFactory.createAdapterForSdk(
            createAdNetworkParams(nativeAd, data, adNetworkName)
        )
        // When no wrapper exists for this network, adData and adController keep their earlier
        // values.
        if (isWrapperMissing(adWrapper, adNetworkName)) return
        adWrapper?.findAd()?.let {
            adData = it.adData
            adController = it.adSettings
        }
    }

    override fun isTrackable(): Any? = null
}
