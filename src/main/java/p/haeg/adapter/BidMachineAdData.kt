/*
 * Wraps a BidMachine ad object, held only by weak reference, together with its mediation data and
 * an extractor. Identity and placement queries are answered from MediatorExtraData, while creative
 * id, ad type and ad info come from the extractor. onAdLoaded feeds the weak reference to the
 * extractor, and releaseResources frees the base wrapper, then the extractor, then the mediation
 * data.
 */
package p.haeg.adapter

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BidMachineAdData(
    adObject: Any,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private val extractor: AdExtractor<Any>,
) : BaseAdWrapper(), AdController {

    init {
        adRef = WeakReference(adObject)
    }

    /**
     * The adObject argument is ignored; the payload is always the extractor's creative id.
     */
    override fun formatPayload(adObject: Any?): String = extractor.getCreativeId()
    val noResult: Nothing? get() = null
    override fun getSdk() = AdSdk.BID_MACHINE

    val extractorRef: AdDataHolder<*> get() = extractor
    fun clearExtractor() = extractor.clearData()

    override fun getAdInfo(): AdDataHolder<*> = extractor
    val adNetworkName: String? get() = mediatorExtraData.buyerNetworkId
    override fun getAdUnitId(): String = mediatorExtraData.adUnitId.orEmpty()
    fun getAdNetworkId(): String? = mediatorExtraData.buyerNetworkId

    override fun getAdType(): AdType =
        extractor.getAdType()

    override fun getNetworkPlacement(): String? =
        mediatorExtraData.placementId

    override fun getContainer(): ViewGroup? =
        mediatorExtraData.container

    /**
     * When the mediation data carries no format config, a new one is built from the constructor's
     * adFormat on every read.
     */
    val adSize: AdFormatConfig
        get() = mediatorExtraData.adFormatConfig ?: AdFormatConfig(adFormat)

    override fun getMediationSdk(): AdSdk {
            return mediatorExtraData.mediatorSdk
        }

    override fun onAdLoaded(adObject: Any?) {
        // The WeakReference itself is passed to the extractor, not the object it points to.
        // Nothing loads when adRef is null.
        adRef?.let {
            extractor.loadData(it)
        }
    }

    override fun releaseResources() {
        super.releaseResources()
        extractor.release()
        mediatorExtraData.release()
    }
}
