/*
 * Reads a Prebid response id from the ad object and passes it to extractFromAdView. The key
 * depends on the mediator: MAX ads use one key, and every other mediator uses the rewarded key.
 * Nothing is done when the data type is already known.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

class PrebidBidResponseLoader(
    adNetworkParams: AdNetworkParams
) : BidResponseHandler(adNetworkParams) {
    override fun loadData(adView: WeakReference<Any>) {
        // Every exception is swallowed, so a failed lookup or extraction is silent to the caller.
        try {
            if (getDataType() != AdDataType.UNKNOWN) {
                return
            }
            // A collected view gives a null id, so nothing is extracted.
            val id = adView.get()?.let {
                when (getNetworkParams().mediatorExtraData.mediatorSdk) {
                    AdSdk.MAX -> {
                        getUuidStringValue(
                            it,
                            "PrebidMaxMediationAdapterExtraResponseId"
                        )
                    }

                    else -> {
                        getUuidBundleValue(
                            it,
                            "PrebidRewardedAdapterExtraId"
                        )
                    }
                }
            }
            if (id != null) {
                extractFromAdView(adView, id)
            }
        } catch (_: Exception) {
        }
    }
}
