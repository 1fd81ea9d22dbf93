package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.nativeads.NativeAd
import org.json.JSONObject

class MyTargetNativeAdapter(mediationParams: MediationParams) :
    AdLoaderBase<NativeAd>(mediationParams, null) {

    /**
     * Returns an empty string for a null ad or a missing source, so callers always get a non-null
     * String.
     */
    fun NativeAd?.adSource(): String = this?.adSource ?: ""

    override fun buildAdContext(nativeAd: NativeAd, formatControl: JSONObject?): AdContext {
        return AdContext(nativeAd.adSource(), adController.getDefaults())
    }

    /**
     * The same adSource is passed both to the constructor and to setAdSource.
     */
    override fun handleAd(nativeAd: NativeAd) {
        val adSource = nativeAd.adSource()
        val networkPrams = createAdNetworkParams(
            nativeAd,
            MediatorExtraData(AdSdk.MYTARGET, nativeAd, AdFormat.NATIVE, adSource)
                .apply { setAdSource(adSource) },
            "MyTargetMediationAdapter",
        )
        adWrapper = AdNetworkFactory.createAdapterForSdk(networkPrams)

        // If no wrapper was created, handling stops here and dataParser and adController keep
        // their previous values.
        if (wrapperMissing(adWrapper, "MyTargetMediationAdapter")) return

        adWrapper?.getAdComponents()?.let {
            dataParser = it.adData
            adController = it.adSettings
        }
    }

    override fun getExtraObject(): Any? {
        return null
    }
}
