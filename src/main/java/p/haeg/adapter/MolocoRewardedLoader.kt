package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.moloco.sdk.publisher.FullscreenAd

class MolocoRewardedLoader(
    override val adNetworkParams: AdNetworkParams,
) : BaseAdLoader() {
    override fun resolveAd(): Any? =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            // Only these mediators get a resolved Moloco object; any other mediator gets the
            // cached ad view as it is.
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST -> loadMolocoRewarded()
            else -> adNetworkParams.adView
        }

    override fun createStats(): RewardedStats = RewardedStats(adNetworkParams)

    override fun createNoAd(): Void? = null

    private fun loadMolocoRewarded(): Any? {
        // Returns null without reflecting when the Moloco class is not on the classpath.
        if (!ClassChecker.isClassAvailable("com.moloco.sdk.publisher.FullscreenAd")) return null

        val bytes =
            (
                AdapterManager
                    .getInstance()
                    .getAdapterObject(AdSdk.MOLOCO, AdFormat.REWARDED)
                    ?.let { it as? MolocoAdWrapper }
                    ?.configDetails
                    ?.md ?: 0
            )
        val cachedObj = adNetworkParams.adView
        return AdObjectFactory
            .createAdObject<FullscreenAd>(
                reflectionConfigForObjectCreation = AdCidType.MOLOCO_REWARDED_OBJECT,
                classType = FullscreenAd::class.java,
                cachedObject = cachedObj,
                milliseconds = bytes,
            ) ?: adNetworkParams.adView
    }
}
