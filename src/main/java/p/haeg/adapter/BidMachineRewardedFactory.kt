/*
 * Reads the registered BidMachine rewarded config, loads a BidMachineAdHolder from the ad view
 * with it, stores the holder as the params' ad data, and lets isVast choose between the VAST and
 * default rewarded adapters.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

class BidMachineRewardedFactory {

    /**
     * Picks the rewarded adapter from whether the BidMachine ad is VAST, as the interstitial
     * factory does.
     */
    fun createHandler(adNetworkParams: AdNetworkParams): MediatedAd {
        // A missing config, or one that is not a JsonConfigParser, returns the default adapter at
        // once, with no holder built.
        val bidmachineData = AdapterManager.getInstance().getAdapterObject(
            AdSdk.BID_MACHINE, AdFormat.REWARDED
        ) as? JsonConfigParser ?: return BidMachineRewardedAdapter(adNetworkParams)
        val bidMachineAdHolder = BidMachineAdHolder(AdFormat.REWARDED, bidmachineData)
        bidMachineAdHolder.loadData(WeakReference(adNetworkParams.adView))
        // Set before the adapter is built, so the VAST adapter's constructor finds the holder.
        adNetworkParams.adData = bidMachineAdHolder
        return if (bidMachineAdHolder.isVast()) {
            BidMachineRewardedVastAdapter(adNetworkParams)
        } else {
            BidMachineRewardedAdapter(adNetworkParams)
        }
    }
}
