package p.haeg.adapter

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

internal class NimbusAdDataSource(
    private val inAppBidding: InAppBidding,
    private val dataExtractor: NimbusBidHandler2,
    private val mediatorExtraData: MediatorExtraData? = null,
    private val adListener: AdHtmlType? = null,
) : BaseAdWrapper(), AdController {

    fun getCreativeId(adObject: Any?): String? {
        return dataExtractor.creativeId
    }

    fun getAdDataExtractor(): NimbusBidHandler2 {
        return dataExtractor
    }

    /**
     * Holds nothing to reset. Releasing happens in releaseResources.
     */
    fun reset() {

    }

    fun getAdHtmlType(): AdHtmlType? {
        return adListener
    }

    fun getMraidMarkup(): String {
        return dataExtractor.mraidMarkup.orEmpty()
    }

    fun getAdSdk(): AdSdk {
        return AdSdk.NIMBUS
    }

    fun getAdditionalData(): Nothing? {
        return null
    }

    fun getAdType(): AdType {
        return dataExtractor.creativeType
    }

    fun getAdUnitId(): String? {
        // Never returns null despite the declared type. Missing mediator data yields an empty
        // string.
        return mediatorExtraData?.adUnitId ?: ""
    }

    fun getAdSourceName(): String? {
        return mediatorExtraData?.buyerNetworkId
    }

    fun getAdView(): ViewGroup? {
        // Null when there is no mediator data or it holds no container.
        return mediatorExtraData?.container
    }

    fun getVastMarkup(): String? {
        return dataExtractor.vastMarkup
    }

    fun getAdFormatConfig(): AdFormatConfig {
        // Falls back to a default banner config when there is no mediator data or it has no banner
        // config.
        return mediatorExtraData?.adFormatConfig ?: AdFormatConfig(AdFormat.BANNER)
    }

    fun getMediatorSdk(): AdSdk {
        return mediatorExtraData?.mediatorSdk ?: AdSdk.NONE
    }

    override fun onAdLoaded(adObject: Any?) {
        // Only a weak reference is handed over, so the extractor does not keep the bidding object
        // reachable.
        dataExtractor.bindAdView(WeakReference(inAppBidding))
    }

    override fun releaseResources() {
        super.releaseResources()
        // Base resources are released first, then the mediator data.
        mediatorExtraData?.release()
    }
}
