/*
 * Connects myTarget native ads to the ad loader. prepareAd builds a session that uses the ad's
 * source as placement id, then creates the network adapter for it. When an adapter exists,
 * prepareAd takes its data parser and ad settings, which buildEventData later reads through
 * adController.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.nativeads.NativeAd
import org.json.JSONObject

class MyTargetNativeAdapter(mediationParams: MediationParams) :
    AdLoaderBase<NativeAd>(mediationParams, null) {

    /**
     * A null ad or a null adSource both yield an empty string.
     */
    fun NativeAd?.adSource(): String = this?.adSource ?: ""

    override fun buildEventData(nativeAd: NativeAd, formatControl: JSONObject?): AdContext {
        return AdContext(nativeAd.adSource(), adController.getSdk())
    }

    override fun prepareAd(nativeAd: NativeAd) {
        val adSource = nativeAd.adSource()
        val networkPrams = createAdSession(
            nativeAd,
            MediatorExtraData(AdSdk.MYTARGET, nativeAd, AdFormat.NATIVE, adSource)
                .apply { placementId = adSource },
            "MyTargetMediationAdapter",
        )
        adWrapper = AdNetworkFactory.createAdapterForSdk(networkPrams)

        // Stops when no adapter was created, leaving dataParser and adController unchanged.
        if (isWrapperMissing(adWrapper, "MyTargetMediationAdapter")) return

        adWrapper?.getAdData()?.let {
            dataParser = it.adData
            adController = it.adSettings
        }
    }

    override fun getAdObject(): Any? {
        return null
    }
}
