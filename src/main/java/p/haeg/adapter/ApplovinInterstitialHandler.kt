/*
 * Answers AdObjectHolder's requests with the stored params, a new interstitial from a fresh
 * factory on each createMediatedAd call, no ad data, and the params' ad view as the ad object.
 */
package p.haeg.adapter

/**
 * Holder of an AppLovin interstitial; its handler (XML, video or default) is chosen by
 * [ApplovinInterstitialFactory] from the parsed ad.
 */
internal class ApplovinInterstitialHandler(private val adNetworkParams: AdNetworkParams) : AdObjectHolder() {

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createMediatedAd(): MediatedAd = ApplovinInterstitialFactory().createInterstitial(adNetworkParams)

    override fun createAdData(): Nothing? = null

    override fun createAdObject(): Any? = adNetworkParams.adView
}
