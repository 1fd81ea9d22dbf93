package p.haeg.adapter

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Holds a BidMachine ad only weakly; identity, network and type come from the extractor, while
 * unit and layout come from the mediator data.
 */
class BidMachineAdData(
    adObject: Any,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private val extractor: AdExtractor<Any>,
) : BaseAdWrapper(), AdController {

    init {
        // A weak reference keeps this wrapper from holding the ad alive after the app drops it.
        setAdReference(WeakReference(adObject))
    }

    override fun getAdIdentifier(adObject: Any?): String = extractor.identifier()
    override val noResult: Nothing? get() = null
    override val sdk get() = AdSdk.BID_MACHINE

    override val extractorRef: AdDataHolder<*> get() = extractor
    override fun clearExtractor() = extractor.clear()

    override val adInfo: AdType2? get() = extractor.info()
    override val adNetworkName: String? get() = extractor.networkId()
    override val adUnitId: String get() = mediatorExtraData.adUnitId
    override fun getAdNetworkId(): String? = extractor.networkId()

    override val adType: AdType
        get() = extractor.adType()

    override val networkAdUnit: String?
        get() = mediatorExtraData.networkAdUnit

    override val container: ViewGroup?
        get() = mediatorExtraData.container as? ViewGroup

    override val adSize: AdSize
        get() = mediatorExtraData.getAdSize(adFormat)

    override val mediatorSdk: AdSdk
        get() {
            return mediatorExtraData.mediatorSdk
        }

    override fun onAdLoaded(obj: Any?) {
        // Skipped once the ad has been collected, so the extractor never receives a stale
        // reference.
        getAdReference()?.let {
            extractor.setAdReference(it)
        }
    }

    override fun releaseResources() {
        // The base release runs before the extractor and mediator data are released.
        super.releaseResources()
        extractor.release()
        mediatorExtraData.release()
    }
}
