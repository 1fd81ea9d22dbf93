/*
 * Wraps one AdColony ad and takes its creative id and type from the extractor. The extractor is
 * fed the loaded ad on load and the activity when the ad is shown. mediatorExtraData supplies the
 * unit id, the mediator and the container. When it is null, these default to an empty string, NONE
 * and null.
 */
package p.haeg.adapter

import android.app.Activity
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * The wrapper of one AdColony full-screen ad: its creative id and type are read by the
 * extractor from the loaded ad, and again from the activity it is shown in.
 */
class AdColonyRewardedPresenter(
    ad: Any?,
    private val mediatorExtraData: MediatorExtraData?,
    private val dataExtractor: AdExtractor<*>,
) : BaseAdWrapper(), AdController {

    init {
        // Kept weakly, so the wrapper does not hold the ad in memory.
        adRef = WeakReference(ad)
    }

    override fun onAdLoaded(adObject: Any?) {
        adObject?.let { dataExtractor.loadData(WeakReference(it)) }
    }

    override fun showAd(activity: Activity?) {
        // A null activity is ignored, and then the extractor gets nothing at show time.
        activity?.let { dataExtractor.loadData(WeakReference(it)) }
    }

    override fun getSdk(): AdSdk = AdSdk.ADCOLONY

    override fun getCreativeId(): String = dataExtractor.getCreativeId()

    override fun getAdType(): AdType = dataExtractor.getAdType()

    override fun getAdUnitId(): String = mediatorExtraData?.adUnitId.orEmpty()

    override fun getMediationSdk(): AdSdk = mediatorExtraData?.mediatorSdk ?: AdSdk.NONE

    override fun getContainer(): ViewGroup? = mediatorExtraData?.container

    /**
     * The payload is ignored; the result is always the extractor's creative id.
     */
    override fun formatPayload(payload: Any?): String = dataExtractor.getCreativeId()

    override fun releaseResources() {
        super.releaseResources()
        dataExtractor.release()
    }
}
