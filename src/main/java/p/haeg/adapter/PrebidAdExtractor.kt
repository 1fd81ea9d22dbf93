package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

class PrebidAdExtractor(adNetworkParams: AdNetworkParams) : PrebidExtractorBase(adNetworkParams) {

    override fun onAdViewAvailable(adView: WeakReference<Any>) {
        try {
            // Extraction runs only while the state is UNKNOWN. Any other state means an earlier
            // attempt already settled it.
            if (getExtractionState() != ExtractionState.UNKNOWN) return
            val extraId = adView.get()?.let { ad ->
                when (getNetworkParams().mediatorData.getMediationSdk()) {
                    // MAX mediation stores the id under a different extra key than other
                    // mediators.
                    AdSdk.MAX -> getMaxExtra(ad, "PrebidMaxMediationAdapterExtraResponseId")
                    else -> getAdapterExtra(ad, "PrebidInterstitialAdapterExtraId")
                }
            }
            if (extraId != null) {
                onExtraIdFound(adView, extraId)
            }
        } catch (e: Exception) {
            // failures while reading the extras are ignored
        }
    }
}
