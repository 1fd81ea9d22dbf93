/*
 * Supplies the ad object behind a Bigo rewarded ad. Under AdMob, GAM, MAX or AdMost mediation it
 * searches the mediator's ad view for a Bigo RewardVideoAd, using the path in the remote Bigo
 * rewarded config. Under any other mediator the ad view itself is the ad object. createMediatedAd
 * wraps the same params in BigoRewardedAdapter, and no separate ad data is made.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.RewardVideoAd

class BigoRewardedAdNetwork(
    private val adNetworkParams: AdNetworkParams,
) : AdObjectHolder() {
    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createMediatedAd(): MediatedAd = BigoRewardedAdapter(adNetworkParams)

    override fun createAdObject(): Any? =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST -> createBigoRewardedObject()

            else -> adNetworkParams.adView
        }

    override fun createAdData(): Nothing? = null

    fun createBigoRewardedObject(): Any? {
        // Returns before RewardVideoAd::class is used below, so an app without the Bigo SDK gets
        // null plus a log entry.
        if (!ClassChecker.isClassAvailable("sg.bigo.ads.api.RewardVideoAd")) {
            ErrorLogger.log("Bigo class [sg.bigo.ads.api.RewardVideoAd] does not exists, please check!")
            return null
        }

        // The cast is unchecked, so a config of any other type throws here.
        val adapterConfig =
            AdapterManager.getInstance().getAdapterObject(
                AdSdk.BIGO_ADS,
                AdFormat.REWARDED
            ) as BigoRewardedConfig

        // Looks for a RewardVideoAd inside the ad view along the config's md path, using the
        // BIGO_REWARDED_OBJECT cache type.
        return AdObjectFactory.findObject(
            AdCidType.BIGO_REWARDED_OBJECT,
            RewardVideoAd::class.java,
            adNetworkParams.adView,
            adapterConfig.obj.md
        )
    }
}
