package p.haeg.adapter

import java.lang.ref.WeakReference

internal class AdNetworkAdapterFactory {

    fun createAdapter(
        adNetworkParams: AdNetworkParams
    ):MediatedAd{
        // The tracker is installed as the ad data before tracking starts; the weak reference keeps
        // tracking from holding the ad view alive.
        val  prebidWinningBidTracker = PrebidWinningBidTracker(adNetworkParams).also { it ->
            adNetworkParams.adData = it
            it.loadData(WeakReference(adNetworkParams.adView))
        }
        // A Prebid win selects PrebidInterstitialAdapter5, any other result
        // PrebidInterstitialAdapter4.
        if (prebidWinningBidTracker.isVast()){
            return  PrebidInterstitialAdapter5(adNetworkParams = adNetworkParams)
        }else{
            return  PrebidInterstitialAdapter4(adNetworkParams = adNetworkParams)
        }
    }

}
