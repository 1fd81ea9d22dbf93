/*
 * Supplies the ad object and handler for a MyTarget interstitial. Under MAX, AdMob, GAM or AdMost
 * mediation, the BaseAd is searched for inside the mediator's ad view, using the md from the
 * MyTarget interstitial adapter config. Under any other mediator the ad view itself is the ad
 * object. No ad data is produced.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd

class MyTargetAdNetworkHandlerParams(private val adNetworkParams: AdNetworkParams) :
    AdObjectHolder() {

        override fun getAdNetworkParams() = adNetworkParams

        override fun createMediatedAd(): MediatedAd? {
            return InterstitialAdapterFactory().createHandler(adNetworkParams)
        }

        override fun createAdObject(): Any? =
            when (adNetworkParams.mediatorExtraData.mediatorSdk) {
                AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST -> loadMyTargetInterstitial()
                else -> adNetworkParams.adView
            }

    private fun loadMyTargetInterstitial(): Any? {
        // The class check keeps BaseAd from being referenced when the MyTarget SDK is absent. In
        // that case the method returns null.
        return if (ClassChecker.isClassAvailable("com.my.target.common.BaseAd")) {
            val handle: MyTargetAdapterHandle = AdapterManager.getInstance().getAdapterObject(
                AdSdk.MYTARGET,
                AdFormat.INTERSTITIAL
            ) as MyTargetAdapterHandle
            AdObjectFactory.findObject(
                AdCidType.MYTARGET_INTERSTITIAL_OBJECT,
                BaseAd::class.java,
                adNetworkParams.adView,
                handle.objectConfig.md
            )
        } else null
    }

    override fun createAdData(): Nothing? = null


}
