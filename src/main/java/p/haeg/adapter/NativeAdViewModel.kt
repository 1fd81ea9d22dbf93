/*
 * Keeps the ad object in a weak reference that is set at construction and replaced by each
 * onAdLoaded. The sdk comes from a fixed constant and the unit id from the extra data, and showAd
 * does nothing.
 */
package p.haeg.adapter

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * Controller of a Mintegral native ad when no wrapper gives one: the campaign is held weakly and
 * reported under Mintegral with the unit id of its extra data.
 */
class NativeAdViewModel(
    adView: Any?,
    private val mediatorExtraData: MediatorExtraData,
) : BaseAdWrapper(), AdController {

    init {
        adRef = WeakReference(adView)
    }

    override fun onAdLoaded(adObject: Any?) {
        adRef = WeakReference(adObject)
    }

    override fun showAd(activity: Activity?) {}

    override fun getSdk(): AdSdk = AdSdk.MINTEGRAL

    /**
     * A null unit id is reported as an empty string.
     */
    override fun getAdUnitId(): String = mediatorExtraData.adUnitId ?: ""

    override fun releaseResources() {
        super.releaseResources()
        mediatorExtraData.release()
    }
}
