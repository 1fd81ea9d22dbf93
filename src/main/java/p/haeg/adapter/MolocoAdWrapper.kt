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
        adReference = WeakReference(ad)
    }

    override val adType: AdType
        get() = extractor.adType

    override val adInfo: AdInfo
        get() = extractor.adInfo

    override val adData: String?
        get() = extractor.data as? String

    override val adNetworkSdk: AdSdk
        get() = AdSdk.MOLOCO

    override val placement: String
        get() = ""

    override val adUnitId: String
        get() = mediatorExtraData.adUnitId

    override val adSessionId: String?
        get() = mediatorExtraData.adSessionId

    override val adView: ViewGroup?
        get() = mediatorExtraData.adView as? ViewGroup

    override val htmlData: String?
        get() = extractor.data as? String

    override fun getCreativeId(ad: Any?): String {
        // Falls back to the mediator's creative id when the extractor has none, and to an empty
        // string when both are missing.
        return extractor.getCreativeId().ifEmpty {
            mediatorExtraData.getCreativeId(getMediatorSdk(), adNetworkSdk) ?: ""
        }
    }

    override val adDataHolder: AdDataHolder<Any>
        get() = extractor

    override fun clearAdData() {
        extractor.clearData()
    }

    override fun createAdShower() = MolocoAdShower(adFormat)

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun onAdLoaded(ad: Any?) {
        // Passes the WeakReference itself, not the ad; the extractor has to handle a collected
        // referent.
        adReference?.let {
            extractor.onAdLoaded(it)
        }
    }

    override fun releaseResources() {
        // The ad reference is cleared and nulled first, so later onAdLoaded calls do nothing.
        adReference?.clear()
        adReference = null
        mediatorExtraData.release()
        extractor.release()
    }
}
