package p.haeg.adapter

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

class NimbusAdDataSource(
    private val inAppBidding: InAppBidding,
    private val dataExtractor: NimbusBidHandler2,
    private val mediatorExtraData: MediatorExtraData? = null,
    private val adListener: AdHtmlType? = null,
) : BaseAdWrapper(), AdController {

    override fun getCreativeId(adObject: Any?): String? {
        return dataExtractor.getCreativeId()
    }

    override fun getAdDataExtractor(): NimbusBidHandler2 {
        return dataExtractor
    }

    /**
     * Holds nothing to reset. Releasing happens in releaseResources.
     */
    override fun reset() {

    }

    override fun getAdHtmlType(): AdHtmlType? {
        return adListener
    }

    override fun getMraidMarkup(): String {
        return dataExtractor.mraidMarkup
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.NIMBUS
    }

    override fun getAdditionalData(): Nothing? {
        return null
    }

    override fun getAdType(): AdType {
        return dataExtractor.creativeType
    }

    override fun getAdUnitId(): String? {
        // Never returns null despite the declared type. Missing mediator data yields an empty
        // string.
        return mediatorExtraData?.adUnitId ?: ""
    }

    override fun getAdSourceName(): String? {
        return mediatorExtraData?.adSourceName
    }

    override fun getAdView(): ViewGroup? {
        // Null when there is no mediator data or the view is not a ViewGroup.
        return (mediatorExtraData?.view) as? ViewGroup
    }

    override fun getVastMarkup(): String? {
        return dataExtractor.getVastMarkup()
    }

    override fun getAdFormatConfig(): AdFormatConfig {
        // Falls back to a default banner config when there is no mediator data or it has no banner
        // config.
        return mediatorExtraData?.getFormatConfig(AdFormat.BANNER) ?: AdFormatConfig(AdFormat.BANNER)
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData?.mediatorSdk ?: AdSdk.NONE
    }

    override fun onAdLoaded(adObject: Any?) {
        // Only a weak reference is handed over, so the extractor does not keep the bidding object
        // reachable.
        dataExtractor.onAdBound(WeakReference(inAppBidding))
    }

    override fun releaseResources() {
        super.releaseResources()
        // Base resources are released first, then the mediator data.
        mediatorExtraData?.release()
    }
}
