/*
 * Supplies the ad object for a Moloco rewarded ad. Under ADMOB, GAM, MAX or ADMOST mediation,
 * createAdObject searches the cached ad view for a FullscreenAd using the configured md value.
 * Under other mediators, or when that search finds nothing, the ad view itself is used.
 * createMediatedAd builds a MolocoRewardedAdapter from the same params, and createAdData supplies
 * nothing.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.moloco.sdk.publisher.FullscreenAd

class MolocoRewardedLoader(
    private val adNetworkParams: AdNetworkParams,
) : AdObjectHolder() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST -> loadMolocoRewarded()
            else -> adNetworkParams.adView
        }

    override fun createMediatedAd(): MolocoRewardedAdapter = MolocoRewardedAdapter(adNetworkParams)

    override fun createAdData(): Nothing? = null

    private fun loadMolocoRewarded(): Any? {
        // Without the FullscreenAd class this returns null rather than the ad view, so
        // createAdObject yields null for those mediators.
        if (!ClassChecker.isClassAvailable("com.moloco.sdk.publisher.FullscreenAd")) return null

        // md comes from the Moloco rewarded adapter config; it is 0 when the adapter object is
        // missing, is not a MolocoRewardedConfig, or has no objectConfig or md.
        val bytes =
            (
                AdapterManager
                    .getInstance()
                    .getAdapterObject(AdSdk.MOLOCO, AdFormat.REWARDED)
                    ?.let { it as? MolocoRewardedConfig }
                    ?.objectConfig
                    ?.md ?: 0
            )
        val cachedObj = adNetworkParams.adView
        return AdObjectFactory
            .findObject(
                AdCidType.MOLOCO_REWARDED_OBJECT,
                FullscreenAd::class.java,
                cachedObj,
                bytes,
            ) ?: adNetworkParams.adView
    }
}
