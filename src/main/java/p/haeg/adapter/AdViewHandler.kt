package p.haeg.adapter

import java.lang.ref.WeakReference

class AdViewHandler(adNetworkParams: AdNetworkParams) : BidResponseHandler(adNetworkParams) {
    override fun loadData(adView: WeakReference<Any>) {
        // Any exception from extractFromAdView is swallowed, so binding never fails to the caller.
        try {
            extractFromAdView(adView,"")
        } catch (e: Exception) {
            // lookup failures are ignored
        }
    }
}
