/*
 * Reads the registered BidMachine interstitial config, loads a BidMachineAdHolder from the ad view
 * with it, stores the holder as the params' ad data, and lets isVast pick the adapter.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

class BidMachineInterstitialFactory {

    /**
     * Picks the interstitial adapter from whether the BidMachine ad is VAST.
     */
    fun createInterstitialAd(adNetworkParams: AdNetworkParams): MediatedAd {

        val bidmachineData = AdapterManager.getInstance().getAdapterObject(
            AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL
        ) as? JsonConfigParser

        // Without a parsed config no holder is built and adData stays untouched.
        if (bidmachineData == null) {
            // A missing config, or one that is not a JsonConfigParser, gives the MRAID adapter,
            // the same one a non-VAST ad gets.
            return BidMachineInterstitialMraidAdapter(adNetworkParams)
        }
        val bidMachineAdHolder = BidMachineAdHolder(AdFormat.INTERSTITIAL, bidmachineData)

        bidMachineAdHolder.loadData(WeakReference(adNetworkParams.adView))

        // Set before the adapter is built, so its constructor sees the holder.
        adNetworkParams.adData = bidMachineAdHolder
        // VAST creatives get the dedicated adapter; all others use the default one.
        val usedAdapter = if (bidMachineAdHolder.isVast()) {
            BidMachineInterstitialAdapter(adNetworkParams)
        } else {
            BidMachineInterstitialMraidAdapter(adNetworkParams)
        }
        return usedAdapter
    }

}
