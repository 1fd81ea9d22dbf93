/*
 * Pulls the first ad's JSON, its ad_id and the response's event_id out of an AppLovin ad object,
 * but only when the response's ad unit id matches the one given. loadData does the work once and
 * caches it, getData hands back the cached ad JSON, and reset clears all three fields so the next
 * loadData searches again.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.sdk.AppLovinSdk
import java.lang.ref.WeakReference
import org.json.JSONObject

internal class AppLovinAdTracker(
    private val params: AdNetworkConfig3?,
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    private val adUnitId: String?
) : AdExtractor<Any>() {
    private var adJson: JSONObject? = null
    var adId: String? = null
        private set
    var eventId: String? = null
        private set
    override fun release() { }

    override fun loadData(adView: WeakReference<Any>) {
        // A cached ad JSON makes later calls no-ops until reset is called.
        if (adJson != null) return
        if (!ClassChecker.isClassAvailable("com.applovin.sdk.AppLovinSdk")) return
        var extractedObj = adView.get()
        // When handed the SDK object itself, the search descends into it for the native object; if
        // none is found, the SDK object is searched as it is.
        if (adView.get() is AppLovinSdk) {
            val sdkObject = AdObjectFactory.findObject(
                AdCidType.APPLOVIN_NATIVE_OBJECT,
                AppLovinSdk::class.java,
                adView.get(),
                9
            )
            if (sdkObject != null) extractedObj = sdkObject
        }
        // With no params there is no config to drive the JSON search, so nothing is extracted.
        val responseJson = params?.let {
            AppLovinJsonLoader.findJsonObject(
                AdCidType.APPLOVIN_NATIVE_JSON,
                extractedObj,
                it.coreConfig.me,
                it.coreConfig.keys, it.coreConfig.getActualMd(mediationSdk, adFormat)
            )
        }
        if (responseJson != null) {
            try {
                val jsonStr = AppLovinJsonParser.extractAdUnitId(responseJson)
                // Compared ignoring case, so "AbC" and "abc" count as a match.
                if (jsonStr.equals(adUnitId, true)) {
                    // we found matching ad unit id
                    val adsJsonArr = responseJson.getJSONArray("ads")
                    // eventId is kept even when the ads array is empty; optString yields an empty
                    // string when the key is absent.
                    eventId = responseJson.optString("event_id")
                    if (adsJsonArr.length() > 0) {
                        val firstAdJson = adsJsonArr.getJSONObject(0)
                        adId = firstAdJson.optString("ad_id")
                        adJson = firstAdJson
                    }
                }
            } catch (e: Exception) {
                // A missing ads array or a bad first entry throws before or after eventId is set;
                // the error is logged and whatever was set stays.
                ErrorLogger.log(e)
            }
        }
    }

    fun reset() {
        adJson = null
        adId = null
        eventId = null
    }

    override fun getData(): JSONObject? {
        return adJson
    }
}
