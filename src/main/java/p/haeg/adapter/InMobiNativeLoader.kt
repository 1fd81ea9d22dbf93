package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Data of an InMobi native ad: the ad JSON found in the ad object under the given id, read with
 * the "tag" section of the InMobi native config. Binds once until cleared.
 */
class InMobiNativeLoader(
    private val config: InMobiNativeSource?,
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    private val jsonId: AdCidType,
) : AdExtractor<JSONObject>() {
    private var adJson: JSONObject? = null

    override fun loadData(contextRef: WeakReference<Any>) {
        if (adJson != null) return
        val tag = config?.jsonConfig ?: return
        adJson = AppLovinJsonLoader.findJsonObject(jsonId, contextRef.get(), tag.me, tag.keys, tag.getActualMd(mediationSdk, adFormat))
    }

    override fun getData(): JSONObject? = adJson

    /** The ad JSON as text; empty before a load or after clearing. */
    fun getAdData(): String = adJson?.toString().orEmpty()

    override fun clearData() {
        adJson = null
    }

    override fun release() = clearData()
}
