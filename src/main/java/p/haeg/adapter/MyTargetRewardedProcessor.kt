/*
 * Supplies the myTarget rewarded ad object for mediation. Under MAX, AdMob or GAM, a BaseAd is
 * found inside the network's ad view with the configured lookup data. Otherwise the ad view is
 * used as is. The params are wrapped in a MyTargetAdapter, and no ad data pair is produced.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd

class MyTargetRewardedProcessor(private val adNetworkParams: AdNetworkParams) : AdObjectHolder() {

    override fun getAdNetworkParams() = adNetworkParams

    override fun createMediatedAd(): MyTargetAdapter {
        return MyTargetAdapter(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM -> createRewardedAd()
            else -> adNetworkParams.adView
        }
    }

    fun createRewardedAd(): Any? {
        // Returns null before reading the config when the myTarget BaseAd class cannot be loaded.
        return if (ClassChecker.isClassAvailable("com.my.target.common.BaseAd")) {
            val config = AdapterManager.getInstance().getAdapterObject(
                AdSdk.MYTARGET,
                AdFormat.REWARDED
            ) as MyTargetRewardedConfig
            AdObjectFactory.findObject(
                InneractiveValue.MYTARGET_REWARDED_OBJECT,
                BaseAd::class.java,
                adNetworkParams.adView,
                config.objectConfig.md
            )
        } else null
    }

    override fun createAdData(): Nothing? {
        return null
    }
}
