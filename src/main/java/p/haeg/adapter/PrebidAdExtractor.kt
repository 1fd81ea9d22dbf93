/*
 * Reads a Prebid extra id from an ad object and hands it to the inherited extractFromAdView,
 * ignoring any exception raised along the way.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

class PrebidAdExtractor(adNetworkParams: AdNetworkParams) : BidResponseHandler(adNetworkParams) {

    override fun loadData(adView: WeakReference<Any>) {
        try {
            // Skips all work once getDataType is no longer UNKNOWN.
            if (getDataType() != AdDataType.UNKNOWN) return
            val extraId = adView.get()?.let { ad ->
                when (getNetworkParams().mediatorExtraData.mediatorSdk) {
                    AdSdk.MAX -> getUuidStringValue(ad, "PrebidMaxMediationAdapterExtraResponseId")
                    else -> getUuidBundleValue(ad, "PrebidInterstitialAdapterExtraId")
                }
            }
            // A null id, including one from a collected reference, skips extraction.
            if (extraId != null) {
                extractFromAdView(adView, extraId)
            }
        } catch (e: Exception) {
            // failures while reading the extras are ignored
        }
    }
}
