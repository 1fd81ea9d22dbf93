/*
 * Reads one string out of an ad view and caches it for later reads. loadData asks
 * AppLovinJsonLoader for a JSON object inside the referenced view. The lookup uses the tag
 * config's paths for this mediation SDK and ad format, and the field named by the config's value
 * is kept. getData only returns the cached string, so it is null until a lookup has succeeded.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

class AdViewDataHolder(
    private val config: AdConfigResolver?,
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    private val refId: AdCidType
) : AdExtractor<Any>() {

    private var cachedData: String? = null

    override fun loadData(adView: WeakReference<Any>) {
        // The lookup runs again on each call while the cache is null or blank. It is also skipped
        // when there is no config or the view has been garbage-collected.
        if (cachedData.isNullOrBlank() && config != null) {
            adView.get()?.let { view ->
                config.tagConfig?.let { refConfig: RefJsonConfigAdNetworksDetails ->
                    val data: JSONObject? = AppLovinJsonLoader.findJsonObject(
                        refId,
                        view,
                        refConfig.me,
                        refConfig.keys,
                        refConfig.getActualMd(mediationSdk, adFormat)
                    )
                    cachedData = data?.optString(refConfig.value)
                }
            }
        }
    }

    override fun getData(): String? {
        return cachedData
    }
}
