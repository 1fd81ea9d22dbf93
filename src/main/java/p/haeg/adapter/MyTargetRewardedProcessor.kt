package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd

class MyTargetRewardedProcessor(override val adNetworkParams: AdNetworkParams) : AdObjectHolder() {

    /**
     * A fresh adapter is created on each call.
     */
    override fun createAdapter(): MyTargetAdapter {
        return MyTargetAdapter(adNetworkParams)
    }

    override fun getAdObject(): Any? {
        return when (adNetworkParams.adNetworkConfig.mediationSdk) {
            // Under MAX, AdMob and GAM the myTarget ad is pulled out of the mediation view; other
            // mediators pass it directly.
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM -> createRewardedAd()
            else -> adNetworkParams.adView
        }
    }

    fun createRewardedAd(): Any? {
        // Null when the myTarget SDK is absent, avoiding any reference to BaseAd.
        return if (ClassChecker.isClassAvailable("com.my.target.common.BaseAd")) {
            // The cast fails if the registered rewarded config is not a MyTargetRewardedConfig.
            val config = AdapterManager.instance.getAdapterObject(
                AdSdk.MYTARGET,
                AdFormat.REWARDED
            ) as MyTargetRewardedConfig
            AdObjectFactory.findObject(
                InneractiveValue.MYTARGET_REWARDED_OBJECT,
                BaseAd::class.java,
                adNetworkParams.adView,
                config.adObjectConfig.md
            )
        } else null
    }

    override fun createAdDataPair(): Nothing? {
        return null
    }
}
