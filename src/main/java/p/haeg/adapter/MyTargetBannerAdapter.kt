/*
 * Provides the MyTarget banner ad object and its handler. For MAX, ADMOB and GAM mediators,
 * createAdObject searches the ad view for a MyTargetView, using the md value of the registered
 * MyTarget banner config. Any other mediator gets the ad view unchanged.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.ads.MyTargetView

class MyTargetBannerAdapter(private val networkParams: AdNetworkParams)
    : AdObjectHolder() {

    override fun createMediatedAd(): MyTargetBannerHandler =
        MyTargetBannerHandler(networkParams)

    override fun createAdData(): Nothing? = null

    override fun getAdNetworkParams() = networkParams

    /**
     * Unlike the other mediator branch, this returns null rather than the ad view when the
     * MyTarget SDK class is absent or no banner config is registered, so MAX, ADMOB and GAM
     * callers can receive null.
     */
    fun createMyTargetBanner(): Any? {
        if (!ClassChecker.isClassAvailable("com.my.target.ads.MyTargetView")) {
            return null
        }

        // Returns null if the registered banner object is missing or not a MyTargetBannerObject.
        val config = AdapterManager.getInstance()
            .getAdapterObject(AdSdk.MYTARGET, AdFormat.BANNER) as? MyTargetBannerObject
            ?: return null

        return AdObjectFactory.findObject(
            InneractiveValue.MYTARGET_BANNER_OBJECT,
            MyTargetView::class.java,
            networkParams.adView,
            config.objectConfig.md
        )
    }

    override fun createAdObject(): Any? = when (networkParams.mediatorExtraData.mediatorSdk) {
        AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM -> createMyTargetBanner()
        else -> networkParams.adView
    }
}
