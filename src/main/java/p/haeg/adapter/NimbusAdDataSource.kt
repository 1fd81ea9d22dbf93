/*
 * Presents a Nimbus in-app bidding result as an AdController. The creative id, markup and creative
 * type come from the bid extractor. The unit id, source name, container, format config and
 * mediator come from the optional mediator data. Each of these falls back to an empty string,
 * null, a BANNER config or NONE when that data is missing. Loading binds the bidding object to the
 * extractor, and releasing frees the mediator data after the base release.
 */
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
    private val adHtmlType: AdHtmlType? = null,
) : BaseAdWrapper(), AdController {

    override fun formatPayload(adObject: Any?): String {
        // The payload ignores adObject and is the creative id, with null turned into an empty
        // string.
        return dataExtractor.creativeId.orEmpty()
    }

    fun getAdDataExtractor(): NimbusBidHandler2 {
        return dataExtractor
    }

    fun reset() {

    }

    fun getAdHtmlType(): AdHtmlType? {
        return adHtmlType
    }

    fun getMraidMarkup(): String {
        // A null MRAID markup becomes an empty string, while getVastMarkup passes null through.
        return dataExtractor.mraidMarkup.orEmpty()
    }

    override fun getSdk(): AdSdk {
        return AdSdk.NIMBUS
    }

    fun getAdditionalData(): Nothing? {
        return null
    }

    override fun getAdType(): AdType {
        return dataExtractor.creativeType
    }

    override fun getAdUnitId(): String {
        // Missing mediator data yields an empty string.
        return mediatorExtraData?.adUnitId ?: ""
    }

    fun getAdSourceName(): String? {
        return mediatorExtraData?.buyerNetworkId
    }

    override fun getContainer(): ViewGroup? {
        // Null when there is no mediator data or it holds no container.
        return mediatorExtraData?.container
    }

    fun getVastMarkup(): String? {
        return dataExtractor.vastMarkup
    }

    fun getAdFormatConfig(): AdFormatConfig {
        // With no mediator data, a new BANNER config is returned.
        return mediatorExtraData?.adFormatConfig ?: AdFormatConfig(AdFormat.BANNER)
    }

    override fun getMediationSdk(): AdSdk {
        return mediatorExtraData?.mediatorSdk ?: AdSdk.NONE
    }

    override fun onAdLoaded(adObject: Any?) {
        // adObject is ignored, and the extractor gets a WeakReference that does not on its own
        // keep inAppBidding alive.
        dataExtractor.bindAdView(WeakReference(inAppBidding))
    }

    override fun releaseResources() {
        super.releaseResources()
        // Runs after the base release and does nothing when there is no mediator data.
        mediatorExtraData?.release()
    }
}
