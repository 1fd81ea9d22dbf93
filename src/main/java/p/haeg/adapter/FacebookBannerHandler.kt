/*
 * Supplies the ad object for a Facebook banner. Under AdMob or GAM mediation it searches the
 * mediator's view for the Facebook AdView, using the Facebook banner config. Under any other
 * mediator it uses adView as given. There is no ad data, and FacebookBannerDataExtractor reads the
 * mediated ad.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.facebook.ads.AdView

class FacebookBannerHandler(
    private val adNetworkParams: AdNetworkParams
) : AdObjectHolder() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdData(): Nothing? = null

    override fun createAdObject(): Any? =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM -> {
                createFacebookBanner()
            }

            else -> adNetworkParams.adView
        }

    override fun createMediatedAd() = FacebookBannerDataExtractor(adNetworkParams)

    fun createFacebookBanner(): Any? {
        // When the Facebook SDK class is absent this returns null, so AdView::class.java is never
        // touched.
        return if (ClassChecker.isClassAvailable("com.facebook.ads.AdView")) {
            AdapterManager.getInstance()
                .getAdapterObject(AdSdk.FACEBOOK, AdFormat.BANNER)
                .let { it as AdNetworksConfig }
                .let {
                    AdObjectFactory.findObject(
                        AdCidType.FACEBOOK_BANNER_ADMOB_VIEW,
                        AdView::class.java,
                        adNetworkParams.adView,
                        it.fviewConfig.md
                    )
                }

        } else null
    }
}
