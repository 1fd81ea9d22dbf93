/*
 * Installs a default parser at construction. prepareAd reads the ad's tag id, opens an ad session
 * whose extra data carries it and asks the factory for a wrapper. Event data pairs the same tag id
 * with the sdk of whichever controller is current.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import org.json.JSONObject

/**
 * Verifies a loaded Pangle native ad through the Pangle network adapter, keyed by its tag id.
 */
class PangleNativeAdapter(mediationParams: MediationParams) :
    AdLoaderBase<PAGNativeAd>(mediationParams, null) {

    init {
        // A default parser is set so one exists before the wrapper provides its own.
        dataParser = PangleNativeAdDataExtractor()
    }

    /**
     * The tag id is null when it is absent or not a String.
     */
    fun PAGNativeAd.tagId(): String? = mediaExtraInfo?.get("tag_id") as? String

    override fun buildEventData(nativeAd: PAGNativeAd, formatControl: JSONObject?): AdContext {
        return AdContext(nativeAd.tagId(), adController.getSdk())
    }

    override fun prepareAd(nativeAd: PAGNativeAd) {
        val tagId = nativeAd.tagId()
        adWrapper = AdNetworkFactory.createAdapterForSdk(
            createAdSession(nativeAd, MediatorExtraData(AdSdk.PANGLE, nativeAd, AdFormat.NATIVE, tagId), "pangle")
        )
        // With no wrapper for the SDK, dataParser and adController keep their previous values.
        if (isWrapperMissing(adWrapper, "pangle")) return

        // A wrapper with no ad data leaves both fields as they were; otherwise parser and
        // controller are replaced together, so both come from the same wrapper.
        adWrapper?.getAdData()?.let {
            dataParser = it.adData
            adController = it.adSettings
        }
    }

    override fun getAdObject(): Any? = null
}
