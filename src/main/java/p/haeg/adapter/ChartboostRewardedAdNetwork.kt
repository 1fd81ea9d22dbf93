/*
 * Supplies the ad object for a Chartboost rewarded ad. Under AdMob, GAM, MAX or AdMost mediation,
 * ChartboostAdFactory builds it from the ad view and the remote rewarded config's md path. Any
 * other mediator uses the ad view directly.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class ChartboostRewardedAdNetwork(
    private val adNetworkParams: AdNetworkParams,
) : AdObjectHolder() {
    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createMediatedAd(): MediatedAd = ChartboostRewardedHandlerFactory().create(adNetworkParams)

    override fun createAdObject(): Any? =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST ->
                ChartboostAdFactory.INSTANCE.createAd(
                    adNetworkParams.adView,
                    getRewardedConfig()?.adObjConfig?.md
                )

            else -> adNetworkParams.adView
        }

    override fun createAdData(): Nothing? = null

    /**
     * The safe cast gives null for a missing or wrong-typed config, so createAdObject then passes
     * a null md.
     */
    fun getRewardedConfig() =
        AdapterManager.getInstance().getAdapterObject(
            AdSdk.CHARTBOOST,
            AdFormat.REWARDED
        ) as? ChartboostRewardedConfig
}
