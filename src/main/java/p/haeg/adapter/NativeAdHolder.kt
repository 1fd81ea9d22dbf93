/*
 * loadData finds the ad JSON once through AppLovinJsonLoader, using the tag config's me, its keys
 * and the md resolved for this network and format. getData and getJson read it. clearData or
 * release drop it, so the next loadData searches again.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * Data of a native ad: the ad JSON found in the ad object under the given id, read with the
 * network's tag config (the Facebook native config unless [tagConfig] says otherwise). Binds once
 * until cleared.
 */
open class NativeAdHolder(
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    private val jsonId: AdCidType,
) : AdExtractor<JSONObject>() {
    private var adJson: JSONObject? = null

    override fun loadData(contextRef: WeakReference<Any>) {
        if (adJson != null) return
        // Without a tag config nothing is stored, so a later call tries again.
        val config = tagConfig() ?: return
        // If the search finds nothing, adJson stays null and the next call searches again.
        adJson = AppLovinJsonLoader.findJsonObject(jsonId, contextRef.get(), config.me, config.keys, config.getActualMd(mediationSdk, adFormat))
    }

    protected open fun tagConfig(): RefJsonConfigAdNetworksDetails? =
        (AdapterManager.getInstance().getAdapterObject(AdSdk.FACEBOOK, AdFormat.NATIVE) as NativeAdConfig?)?.nativeConfig

    override fun getData(): JSONObject? = adJson

    /** The ad JSON as text; empty before a load or after clearing. */
    fun getJson(): String = adJson?.toString().orEmpty()

    override fun clearData() {
        adJson = null
    }

    override fun release() = clearData()
}
