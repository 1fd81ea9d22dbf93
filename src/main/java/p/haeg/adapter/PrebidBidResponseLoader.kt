package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

class PrebidBidResponseLoader(
    adNetworkParams: AdNetworkParams
) : BaseBidResponseLoader(adNetworkParams) {
    override fun resolveAdResponseId(adView: WeakReference<Any>) {
        try {
            // Once the player type is known, no id is looked up.
            if (resolvedType() != PlayerType.UNKNOWN) {
                return
            }
            val id = adView.get()?.let {
                // MAX reads the response id key; other mediators read the extra id key.
                when (networkParams.mediatorExtraData.mediatorSdk) {
                    AdSdk.MAX -> {
                        extractResponseId(
                            it,
                            "PrebidMaxMediationAdapterExtraResponseId"
                        )
                    }

                    else -> {
                        extractExtraId(
                            it,
                            "PrebidRewardedAdapterExtraId"
                        )
                    }
                }
            }
            // Nothing is stored when the view was collected or no id was found.
            if (id != null) {
                storeResponseId(adView, id)
            }
        } catch (_: Exception) {
        }
    }
}
