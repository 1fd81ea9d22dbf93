package p.haeg.adapter

import android.widget.FrameLayout
import com.appharbr.sdk.engine.AdSdk

internal class CustomViewAdapter(
    private val adNetworkParams: AdNetworkParams
) : AdObjectHolder<Any?>() {

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    /**
     * Always builds a CustomViewAd from the same params.
     */
    override fun createAdView(): AbstractAd<*>? =
        CustomViewAd(adNetworkParams)

    override fun createNativeAd(): Nothing? = null

    override fun resolveAdObject(): Any? {
        val mediatorData = adNetworkParams.mediatorExtraData

        // Only GAM needs a wrapped view; other mediations use the raw view.
        return when (mediatorData.mediation) {
            AdSdk.GAM -> createCustomView()
            else -> adNetworkParams.adView
        }
    }

    /**
     * Wraps the ad view in a FrameLayout through the factory; the constant 6 is passed on
     * unchanged.
     */
    private fun createCustomView() = AdObjectFactory.findObject(
        FrameLayout::class.java,
        adNetworkParams.adView,
        6
    )


}
