/*
 * Prepares an AppLovin MAX native ad. It builds MediatorExtraData from the ad, picks the name of
 * the network behind the ad and creates that network's wrapper through AdNetworkFactory. It then
 * takes dataParser and adController from the wrapper's ad data. buildEventData reads the
 * adController that the latest prepareAd left.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import org.json.JSONObject

class MaxNativeAdHandler(mediationParams: MediationParams) :
    AdLoaderBase<MaxAd>(mediationParams, null) {

    /**
     * adTypeKey comes from the current adController, so it reflects whichever controller was set
     * before this call.
     */
    override fun buildEventData(nativeAd: MaxAd, json: JSONObject?) =
        AdContext(nativeAd.adUnitId, null).apply {
            adTypeKey = adController.getAdTypeKey()
        }

    override fun prepareAd(nativeAd: MaxAd) {
        val data = MediatorExtraData(
            AdSdk.MAX,
            nativeAd,
            AdFormat.NATIVE,
            nativeAd.adUnitId
        ).apply {
            creativeId = nativeAd.creativeId
            placementId = nativeAd.adUnitId
            credentials = AppLovinJsonParser.getWinningCredentials(nativeAd)
        }
        // With in-app bidding, adapter_class from the winning credentials is used. The ad's
        // adapter class name is used when there is no bidding or the credentials are null.
        val adNetworkName = inAppBidding?.let {
            data.credentials?.getString("adapter_class") ?: AppLovinJsonParser.getAdapterClassName(nativeAd)
        } ?: AppLovinJsonParser.getAdapterClassName(nativeAd)

        adWrapper = AdNetworkFactory.createAdapterForSdk(
            createAdSession(nativeAd, data, adNetworkName)
        )
        // When no wrapper exists for this network, dataParser and adController keep their earlier
        // values.
        if (isWrapperMissing(adWrapper, adNetworkName)) return
        adWrapper?.getAdData()?.let {
            dataParser = it.adData
            adController = it.adSettings
        }
    }

    /**
     * No ad object is exposed for MAX native ads.
     */
    override fun getAdObject(): Any? = null
}
