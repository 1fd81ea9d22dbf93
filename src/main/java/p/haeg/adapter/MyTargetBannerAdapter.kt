package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.ads.MyTargetView

class MyTargetBannerAdapter(override val networkParams: AdNetworkParams)
    : AdObjectHolder<Void, MyTargetBannerHandler>() {

    override fun createAdapter(): MyTargetBannerHandler =
        MyTargetBannerHandler(networkParams)

    override fun getNoData(): Void? = null

    /**
     * Returns null rather than the raw ad view when the MyTargetView class is not on the
     * classpath.
     */
    fun createMyTargetBanner(): Any? {
        if (!ClassChecker.isClassAvailable("com.my.target.ads.MyTargetView")) {
            return null
        }

        // The cast throws if the registered banner object is not a MyTargetBannerConfig.
        val config = AdapterManager.getInstance()
            .getAdapterObject(AdSdk.MYTARGET, AdFormat.BANNER) as MyTargetBannerConfig

        return AdObjectFactory.findObject(
            InneractiveValue.MYTARGET_BANNER_OBJECT,
            MyTargetView::class.java,
            networkParams.adView,
            config.details.md
        )
    }

    /**
     * Only MAX, AdMob and GAM mediation wrap the banner, so the MyTargetView is dug out of the ad
     * view; other mediators pass the view straight through.
     */
    override fun resolveAdObject(): Any? = when (networkParams.mediatorExtraData.mediatorSdk) {
        AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM -> createMyTargetBanner()
        else -> networkParams.adView
    }
}
