/*
 * Adapts a custom banner view for Fyber. When GAM mediates, the ad object is a FrameLayout found
 * inside the ad view. With any other mediator, the ad view itself is the ad object.
 */
package p.haeg.adapter

import android.widget.FrameLayout
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class CustomViewAdapter(
    private val adNetworkParams: AdNetworkParams
) : AdObjectHolder() {

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    /**
     * Always builds a network ad handler from the same params.
     */
    override fun createMediatedAd(): MediatedAd? =
        NetworkAdHandler(adNetworkParams, AdSdk.FYBER, AdFormat.BANNER)

    /**
     * No ad data pair is built, so only the ad object and the mediated ad describe this ad.
     */
    override fun createAdData(): Nothing? = null

    override fun createAdObject(): Any? {
        val mediatorData = adNetworkParams.mediatorExtraData

        return when (mediatorData.mediatorSdk) {
            AdSdk.GAM -> createCustomView()
            else -> adNetworkParams.adView
        }
    }

    private fun createCustomView() = AdObjectFactory.findObject(
        FrameLayout::class.java,
        adNetworkParams.adView,
        6
    )


}
