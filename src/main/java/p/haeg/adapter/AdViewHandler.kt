package p.haeg.adapter

import java.lang.ref.WeakReference

class AdViewHandler(adNetworkParams: AdNetworkParams) : BaseAdViewHandler(adNetworkParams) {
    override fun bindAdView(adView: WeakReference<Any>) {
        // Any exception from findAdView is swallowed, so binding never fails to the caller.
        try {
            findAdView(adView,"")
        } catch (e: Exception) {
            // lookup failures are ignored
        }
    }
}
