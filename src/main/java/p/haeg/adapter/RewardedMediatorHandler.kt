package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class RewardedMediatorHandler(override val adNetworkParams: AdNetworkParams) : AdObjectHolder() {

    override fun createAdapter(): AdapterBase? {
        return AdHandlerFactory2().createHandler(adNetworkParams)
    }

    override fun getUnusedAd(): Void? = null

    override fun getMediatedAd(): Any? {
        // AdMob, GAM and MAX get the ad view wrapped by the factory as a rewarded object. Every
        // other SDK gets the raw view.
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> MediatedAdObjectFactory.createAdObject(AdFormat.REWARDED, adNetworkParams.adView)
            else -> adNetworkParams.adView
        }
    }
}
