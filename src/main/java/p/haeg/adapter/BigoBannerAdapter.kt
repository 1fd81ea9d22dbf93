package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter
import sg.bigo.ads.api.BannerAd

/**
 * Finds the Bigo BannerAd that belongs to the mediator's ad object.
 */
class BigoBannerAdapter(private val adNetworkParams: AdNetworkParams) :
    AdObjectHolder() {

    override fun getNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }


    /**
     * How the banner is reached depends on the mediator: MAX holds it directly, AdMob and GAM
     * through their custom event adapter.
     */
    override fun createAdView(): Any? {
        val mediatorSdk = getNetworkParams().mediatorData.adSdk
        return when (mediatorSdk) {
            AdSdk.MAX -> {
                createBannerDirect()
            }

            AdSdk.ADMOB, AdSdk.GAM -> {
                createBannerWithAdapter()
            }

            else -> {
                // Other mediators hand over the ad object unchanged.
                getNetworkParams().adObject
            }
        }
    }

    override fun createHandler(): BigoBannerState? {
        return BigoBannerState(getNetworkParams())
    }

    override fun createAdObject(): Void? {
        return null
    }

    private fun createBannerWithAdapter(): BannerAd? {
        // Guards the reflective reads below, because the Bigo SDK may not be on the classpath.
        if (ClassChecker.isClassAvailable("sg.bigo.ads.api.BannerAd")) {

            val config = getBigoConfig()

            val bigoMediatorObj: CustomEventAdapter? = ReflectionHelper.getObject(
                InneractiveValue.BIGO_MEDIATOR_OBJECT,
                CustomEventAdapter::class.java,
                getNetworkParams().adObject,
                config.mediatorObject.md

            )

            // Without the adapter object there is nothing to read the banner from, so the result
            // is null.
            return if (bigoMediatorObj != null) {
                ReflectionHelper.getObject(
                    InneractiveValue.BIGO_BANNER_OBJECT,
                    BannerAd::class.java,
                    bigoMediatorObj, config.bannerObject.md
                )
            } else {
                null
            }
        } else {
            ErrorLogger.log("Bigo class [sg.bigo.ads.api.BannerAd] does not exists, please check!")
            return null
        }
    }

    /**
     * Returns null without logging when the Bigo class is missing, unlike createBannerWithAdapter.
     */
    private fun createBannerDirect(): BannerAd? {
        if (ClassChecker.isClassAvailable("sg.bigo.ads.api.BannerAd")) {
            return ReflectionHelper.getObject(
                InneractiveValue.BIGO_BANNER_OBJECT,
                BannerAd::class.java,
                getNetworkParams().adObject, getBigoConfig().bannerObject.md
            )
        }
        return null
    }

    /**
     * Throws ClassCastException if the config stored for Bigo banners is not a BigoBannerConfig.
     */
    private fun getBigoConfig(): BigoBannerConfig {
        return AdapterManager.getInstance().getConfig(
            AdSdk.BIGO_ADS, AdFormat.BANNER
        ) as BigoBannerConfig
    }
}
