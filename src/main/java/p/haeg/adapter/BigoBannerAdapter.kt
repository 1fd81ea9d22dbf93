/*
 * Finds the Bigo BannerAd behind a mediated banner, choosing the path by mediator. Under MAX the
 * banner is looked up directly inside adView. Under AdMob or GAM the CustomEventAdapter is found
 * in adView first, and the banner is looked up inside it. Any other mediator gets adView itself.
 * Lookup settings come from the Bigo banner entry in AdapterManager, and state is tracked by
 * BigoBannerState.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter
import sg.bigo.ads.api.BannerAd

class BigoBannerAdapter(private val adNetworkParams: AdNetworkParams) :
    AdObjectHolder() {

    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }


    override fun createAdObject(): Any? {
        val mediatorSdk = getAdNetworkParams().mediatorExtraData.mediatorSdk
        return when (mediatorSdk) {
            AdSdk.MAX -> {
                createBannerDirect()
            }

            AdSdk.ADMOB, AdSdk.GAM -> {
                createBannerWithAdapter()
            }

            else -> {
                getAdNetworkParams().adView
            }
        }
    }

    override fun createMediatedAd(): MediatedAd? {
        return BigoBannerState(getAdNetworkParams())
    }

    override fun createAdData(): Nothing? {
        return null
    }

    private fun createBannerWithAdapter(): BannerAd? {
        // When the Bigo SDK class is absent, this path logs an error and returns null.
        if (ClassChecker.isClassAvailable("sg.bigo.ads.api.BannerAd")) {

            val config = getBigoConfig()

            val bigoMediatorObj: CustomEventAdapter? = AdObjectFactory.findObject(
                InneractiveValue.BIGO_MEDIATOR_OBJECT,
                CustomEventAdapter::class.java,
                getAdNetworkParams().adView,
                config.mediatorObject.md

            )

            // If the mediation adapter is not found, no banner lookup is attempted.
            return if (bigoMediatorObj != null) {
                AdObjectFactory.findObject(
                    InneractiveValue.BIGO_BANNER_OBJECT,
                    BannerAd::class.java,
                    bigoMediatorObj, config.obj.md
                )
            } else {
                null
            }
        } else {
            ErrorLogger.log("Bigo class [sg.bigo.ads.api.BannerAd] does not exists, please check!")
            return null
        }
    }

    private fun createBannerDirect(): BannerAd? {
        // Same class guard as above, but this direct path returns null without logging.
        if (ClassChecker.isClassAvailable("sg.bigo.ads.api.BannerAd")) {
            return AdObjectFactory.findObject(
                InneractiveValue.BIGO_BANNER_OBJECT,
                BannerAd::class.java,
                getAdNetworkParams().adView, getBigoConfig().obj.md
            )
        }
        return null
    }

    /**
     * The cast throws if no entry is registered for BIGO_ADS/BANNER or if the entry is of another
     * type.
     */
    private fun getBigoConfig(): BannerAdapterParams {
        return AdapterManager.getInstance().getAdapterObject(
            AdSdk.BIGO_ADS, AdFormat.BANNER
        ) as BannerAdapterParams
    }
}
