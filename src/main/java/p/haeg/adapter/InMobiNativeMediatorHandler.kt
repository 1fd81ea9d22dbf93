/*
 * prepareAd builds an InMobi ad session for the native ad. When the factory returns a wrapper, its
 * ad data and settings become dataParser and adController. buildEventData then reports only the
 * placement and adController's SDK.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiNative
import org.json.JSONObject

/** Mediation-side loader of an InMobi native ad; the network side is [InMobiNativeAdapter]. */
class InMobiNativeMediatorHandler(mediationParams: MediationParams) :
    AdLoaderBase<InMobiNative>(mediationParams, null) {

    override fun buildEventData(nativeAd: InMobiNative, json: JSONObject?): AdContext =
        AdContext(placementId, adController.getSdk())

    override fun prepareAd(nativeAd: InMobiNative) {
        // The record uses the placement id as its ad unit, and INMOBI's name as the network name.
        adWrapper = AdNetworkFactory.createAdapterForSdk(
            createAdSession(nativeAd, MediatorExtraData(AdSdk.INMOBI, nativeAd, AdFormat.NATIVE, placementId), AdSdk.INMOBI.getName())
        )
        // Without a wrapper, dataParser and adController keep their earlier values.
        if (isWrapperMissing(adWrapper, AdSdk.INMOBI.getName())) return
        adWrapper?.getAdData()?.let {
            dataParser = it.adData
            adController = it.adSettings
        }
    }

    override fun getAdObject(): Any? = null
}
