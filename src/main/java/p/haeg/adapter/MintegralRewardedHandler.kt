/*
 * Finds the Mintegral rewarded ad object inside whatever the mediator gave as the ad view, with a
 * lookup chosen by mediator. The AdMob and GAM path tries two adapter classes. MAX and AdMost pass
 * the md value from the registered Mintegral rewarded config, and Meson searches by type. Each
 * lookup first checks by name that its class is present and gives null if not, while other
 * mediators get the ad view as is. The mediated ad is always a Mintegral rewarded handler, and no
 * ad data is made.
 */
package p.haeg.adapter

import android.app.Activity
import android.app.Application
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.ads.mediation.mintegral.mediation.MintegralRewardedAd
import com.mbrg.adapter.custom.rewardbetaadapter.AdmobNewRewardVideoAdapter
import com.mbridge.msdk.out.MBBidRewardVideoHandler

class MintegralRewardedHandler(
    private val adNetworkParams: AdNetworkParams,
) : AdObjectHolder() {

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    /**
     * Each mediator keeps the Mintegral ad at a different place, so each needs its own lookup.
     */
    override fun createAdObject(): Any? =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM -> {
                createAdmobRewarded()
            }
            AdSdk.MAX, AdSdk.ADMOST -> {
                createMaxRewarded()
            }
            AdSdk.MESON -> {
                createMesonRewarded()
            }
            else -> adNetworkParams.adView
        }

    /**
     * The ad is always handled as a Mintegral rewarded ad, whichever mediator delivered it.
     */
    override fun createMediatedAd(): MediatedAd = NetworkAdHandler(adNetworkParams, AdSdk.MINTEGRAL, AdFormat.REWARDED)

    override fun createAdData(): Nothing? = null

    /**
     * The Mintegral custom adapter is tried before the Google mediation adapter, and the first
     * class present wins. Both searches exclude Activity and Application, and the result is null
     * if neither class exists.
     */
    fun createAdmobRewarded(): Any? =
        when {
            // Checking by name first means the class literal is only evaluated when the class can
            // be loaded, so an app without that adapter gets no class-loading error.
            ClassChecker.isClassAvailable("com.mbrg.adapter.custom.rewardbetaadapter.AdmobNewRewardVideoAdapter") -> {
                // Both branches start at the ad view, skip Activity and Application objects and
                // pass the same limit of 9.
                AdObjectFactory.findExcluding(
                    AdCidType.MINTEGRAL_ADMOB_REWARDED_OBJECT,
                    AdmobNewRewardVideoAdapter::class.java,
                    adNetworkParams.adView,
                    arrayOf<Class<*>>(Activity::class.java, Application::class.java),
                    9
                )
            }

            ClassChecker.isClassAvailable("com.google.ads.mediation.mintegral.mediation.MintegralRewardedAd") -> {
                AdObjectFactory.findExcluding(
                    AdCidType.MINTEGRAL_ADMOB_REWARDED_OBJECT,
                    MintegralRewardedAd::class.java,
                    adNetworkParams.adView,
                    arrayOf<Class<*>>(Activity::class.java, Application::class.java),
                    9
                )
            }

            else -> {
                null
            }
        }


    /**
     * MAX and AdMost locate the handler through the md value from the Mintegral rewarded config.
     */
    fun createMaxRewarded(): Any?{
        if (ClassChecker.isClassAvailable("com.mbridge.msdk.out.MBBidRewardVideoHandler")){
            // The config registered for Mintegral rewarded is fetched from the adapter manager,
            // and its objectConfig.md value goes to the search.
            val adapterInfo = AdapterManager.getInstance()
                .getAdapterObject(AdSdk.MINTEGRAL, AdFormat.REWARDED)
            // The cast throws if the registered object is not a MintegralRewardedConfig.
            return adapterInfo.let { it as MintegralRewardedConfig }
                .let {
                    AdObjectFactory.findObject(
                        AdCidType.MINTEGRAL_MAX_REWARDED_OBJECT,
                        MBBidRewardVideoHandler::class.java,
                        adNetworkParams.adView,
                        it.objectConfig.md
                    )
                }
        }
        // Also null when the bidding handler class is missing.
        return null
    }

    /**
     * Meson needs no config; it searches for the handler by type to depth 3.
     */
    fun createMesonRewarded(): Any?{
        if (ClassChecker.isClassAvailable("com.mbridge.msdk.out.MBBidRewardVideoHandler")){
            return AdObjectFactory.findObject(
                MBBidRewardVideoHandler::class.java,
                adNetworkParams.adView,
                3
            )
        }
        return null
    }
}
