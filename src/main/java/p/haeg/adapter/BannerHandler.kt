/*
 * Extracts bid-response data from a banner adapter by reading a UUID stored on the adapter and
 * passing it, with the view, to extractFromAdView.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

class BannerHandler(adNetworkParams:AdNetworkParams) :  BidResponseHandler(adNetworkParams) {

    override fun loadData(adView: WeakReference<Any>) {
        try {
            // Once the data type is set to anything other than UNKNOWN, later calls do nothing.
            if (getDataType() != AdDataType.UNKNOWN) return
            val adapter = adView.get() ?: return
            // MAX mediation stores the id as a string under its own key, and every other mediator
            // uses a bundle key; a null id stops the load.
            val uuid = when (getNetworkParams().mediatorExtraData.mediatorSdk) {
                AdSdk.MAX -> getUuidStringValue(
                    prebidData = adapter,
                    key = "PrebidMaxMediationAdapterExtraResponseId"
                )

                else -> getUuidBundleValue(
                    prebidData = adapter,
                    key = "PrebidBannerAdapterExtraId"
                )
            } ?: return
            extractFromAdView(adView, uuid)
        }catch (e:Exception){
            // Extraction failures are ignored
        }
    }

}
