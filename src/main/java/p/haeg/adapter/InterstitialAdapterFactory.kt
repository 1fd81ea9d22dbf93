/*
 * createHandler reads the myTarget interstitial data once, stores it on the params, and chooses
 * between two handlers by its type. The config is fetched with a safe cast, so a registered object
 * of another type gives null.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Creates the handler of a myTarget interstitial: its data is read first and left in the params,
 * where both handlers find it.
 */
class InterstitialAdapterFactory {
    fun createHandler(adNetworkParams: AdNetworkParams): MediatedAd {
        val config = AdapterManager.getInstance().getAdapterObject(AdSdk.MYTARGET, AdFormat.INTERSTITIAL) as? MyTargetAdapterHandle
        val adData = MyTargetAdData(AdFormat.INTERSTITIAL, config)
        // Loading must come before the choice below, because isJsonResponse answers from the data
        // just read.
        adData.loadData(WeakReference(adNetworkParams.adView))
        adNetworkParams.adData = adData
        // A JSON creative gets the JSON handler; MRAID and unread creatives the WebView one.
        return if (adData.isJsonResponse()) {
            MyTargetInterstitialAdapter(adNetworkParams)
        } else {
            MyTargetFallbackAdapter(adNetworkParams)
        }
    }
}
