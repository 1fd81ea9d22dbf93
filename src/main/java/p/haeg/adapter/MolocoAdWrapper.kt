/*
 * Holds a Moloco ad weakly and answers ad queries by delegating creative data and type to the
 * extractor and ids, container and mediator to mediatorExtraData. onAdLoaded feeds the held
 * reference to the extractor; releaseResources drops the reference and releases both
 * collaborators.
 */
package p.haeg.adapter

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class MolocoAdWrapper(
    ad: Any,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private val extractor : AdExtractor<Any>
) : BaseAdWrapper(), AdController {

    init {
        // Weak, so this wrapper does not keep the ad alive.
        adRef = WeakReference(ad)
    }

    override fun getAdType(): AdType =
        extractor.getAdType()

    override fun getAdInfo(): AdDataHolder<Any> =
        extractor

    /**
     * Same value as htmlData; null when the extracted data is not a String.
     */
    val adData: String?
        get() = extractor.data as? String

    override fun getSdk(): AdSdk =
        AdSdk.MOLOCO

    /**
     * Always empty for Moloco.
     */
    override fun getPlacement(): String =
        ""

    override fun getAdUnitId(): String =
        mediatorExtraData.adUnitId.orEmpty()

    val adSessionId: String?
        get() = mediatorExtraData.adId

    override fun getContainer(): ViewGroup? =
        mediatorExtraData.container

    val htmlData: String?
        get() = extractor.data as? String

    override fun formatPayload(ad: Any?): String {
        // Example: extractor id "" and mediator creativeId null give "".
        return extractor.getCreativeId().ifEmpty {
            mediatorExtraData.creativeId ?: ""
        }
    }

    val adDataHolder: AdDataHolder<Any>
        get() = extractor

    fun clearAdData() {
        extractor.clearData()
    }

    fun createAdShower() = MolocoAdShower(adFormat)

    override fun getMediationSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun onAdLoaded(ad: Any?) {
        // Passes the WeakReference itself, not the ad; does nothing after releaseResources.
        adRef?.let {
            extractor.loadData(it)
        }
    }

    override fun releaseResources() {
        adRef?.clear()
        adRef = null
        mediatorExtraData.release()
        extractor.release()
    }
}
