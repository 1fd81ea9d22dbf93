package p.haeg.adapter

import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Post-processes the ad data JSON in the CONTENT slot.
 *
 * For video ads, a single click action is kept and its URL is injected into the VAST XML
 * as a `<ClickThrough>` element when none is present. Afterwards, click action URLs that
 * do not match the configured pattern are replaced with a URL built from the action's
 * `app_package_id`.
 *
 * @param coroutineDispatcher Dispatcher for coroutine execution.
 */
class ClickUrlEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : DataEnricherTask(coroutineDispatcher), AdDataListener {

    private var gamNativeConfig: GamNativeConfig =
        AdapterManager.getInstance().getAdapterObject(AdSdk.GAM, AdFormat.NATIVE) as GamNativeConfig

    override fun onAdData(params: AdContext, dataEnricherCallback: EnrichmentCallback) {
        // The click-through is injected before URLs are rewritten, so the VAST XML receives the
        // kept action's URL before any pattern replacement, and only that single kept action is
        // then rewritten.
        launchEnrichments(
            params, dataEnricherCallback,
            EnricherKey.CONTENT to { injectClickThrough(params.content); resolveClickUrls(params.content) }
        )
    }

    /**
     * Replaces click action URLs that do not match the configured pattern with a URL
     * built from the action's `app_package_id`.
     *
     * Iterates over the `tracking_urls_and_actions.click_actions` array.
     *
     * @param dataToEnrich The JSON object to process.
     * @return The same JSON object, or null if input was null.
     */
    private fun resolveClickUrls(dataToEnrich: JSONObject?): JSONObject? {
        dataToEnrich ?: return null
        try {
            // When no pattern is configured, every click URL is left unchanged.
            val splPattern = AdapterManager.getInstance().splPattern ?: return dataToEnrich
            val splMatcher = splPattern.toRegex()

            val trackingUrlsAndActions = dataToEnrich.optJSONObject("tracking_urls_and_actions")
                ?: return dataToEnrich
            val clickActions = trackingUrlsAndActions.optJSONArray("click_actions")
                ?: return dataToEnrich

            var i = 0
            val size = clickActions.length()
            while (i < size) {
                val indexObject = clickActions.getJSONObject(i)
                val clickUrl = indexObject.optString("url")
                // `matches` needs the whole URL to fit the pattern; matching a substring is not
                // enough. A missing `url` is still tested, as the value `optString` returns.
                if (!splMatcher.matches(clickUrl)) {
                    val appPackageId = indexObject.optString("app_package_id")
                    val playStoreUrl = AppUtils.playStoreUrl(appPackageId)
                    indexObject.put("url", playStoreUrl)
                }
                i++
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
        return dataToEnrich
    }

    /**
     * Keeps a single click action and injects its URL into the VAST XML as a
     * `<ClickThrough>` element when the XML has none.
     *
     * The kept action is the first one with a URL whose type matches the GAM native
     * config, otherwise the last one scanned.
     *
     * @param dataToEnrich The JSON object to process.
     * @return The same JSON object, or null if input was null.
     */
    private fun injectClickThrough(dataToEnrich: JSONObject?): JSONObject? {
        dataToEnrich ?: return null
        try {
            if (!dataToEnrich.has("video")) {
                return dataToEnrich
            }
            if (!dataToEnrich.has("tracking_urls_and_actions")) {
                return dataToEnrich
            }
            if (!dataToEnrich.getJSONObject("tracking_urls_and_actions").has("click_actions")) {
                return dataToEnrich
            }

            val clickActions =
                dataToEnrich.getJSONObject("tracking_urls_and_actions").getJSONArray("click_actions")

            // An empty `click_actions` array leaves the data untouched.
            if (clickActions.length() < 1) {
                return dataToEnrich
            }

            var clickThroughUrl: String? = null
            var selectedClickAction: JSONObject = JSONObject()
            var i = 0
            val size = clickActions.length()

            while (i < size) {
                val indexObj = clickActions.getJSONObject(i)
                // Every scanned entry becomes the kept one. If the loop never breaks, the last
                // element of the array is kept.
                selectedClickAction = indexObj
                if (indexObj.has("url")) {
                    // An action without `type` counts as type 0.
                    val clickType = indexObj.optInt("type", 0)
                    if (clickType != gamNativeConfig.clickActionType) {
                        clickThroughUrl = indexObj.optString("url")
                        i++
                        continue
                    }
                    clickThroughUrl = indexObj.optString("url")
                    break
                }
                i++
            }

            // If no scanned entry had a non-empty `url`, `click_actions` is not trimmed and the
            // XML is not touched.
            if (TextUtils.isEmpty(clickThroughUrl)) {
                return dataToEnrich
            }

            // The array is cut down to one action here, even if `vast_xml` turns out to be missing
            // or already has a click-through.
            dataToEnrich.getJSONObject("tracking_urls_and_actions")
                .put("click_actions", JSONArray().put(selectedClickAction))

            val jsonVideoAsset = dataToEnrich.getJSONObject("video")
            if (!jsonVideoAsset.has("vast_xml")) {
                return dataToEnrich
            }

            val vastXML = jsonVideoAsset.getString("vast_xml")
            // Any existing `<ClickThrough` tag, including one with attributes, prevents injection.
            if (vastXML.contains("<ClickThrough")) {
                return dataToEnrich
            }

            val videoClicksStart = "<VideoClicks>"
            val clickThroughStart = "<ClickThrough>"
            val clickThroughWithUrl =
                "$clickThroughStart<![CDATA[$clickThroughUrl]]></ClickThrough>"
            val videoClicksEnd = "</VideoClicks>"

            val vastXmlSplitStr: String
            if (vastXML.contains(videoClicksStart)) {
                vastXmlSplitStr = StringBuilder()
                    .append(videoClicksEnd)
                    .toString()
                // Example: "<VideoClicks><ClickTracking/></VideoClicks>" becomes
                // "<VideoClicks><ClickTracking/><ClickThrough><![CDATA[url]]></ClickThrough></VideoClicks>".
                // The element is inserted before the first closing tag.
                val vastXmlSplit = vastXML.split(vastXmlSplitStr, limit = 2)
                // An opening `<VideoClicks>` without a closing tag leaves the XML unchanged.
                if (vastXmlSplit.size < 2) {
                    return dataToEnrich
                }
                val newVastXmlBuilder = StringBuilder(vastXmlSplit[0])
                    .append(clickThroughWithUrl)
                    .append(videoClicksEnd)
                    .append(vastXmlSplit[1])

                dataToEnrich.getJSONObject("video").put("vast_xml", newVastXmlBuilder.toString())
            } else {
                // With no `<VideoClicks>`, a whole new block goes just before the first
                // `</Linear>`. XML without `</Linear>` is left unchanged.
                val videoClicksBeginning = "$videoClicksStart$clickThroughWithUrl${videoClicksEnd}"

                vastXmlSplitStr = "</Linear>"
                val vastXmlSplit = vastXML.split(vastXmlSplitStr, limit = 2)
                if (vastXmlSplit.size < 2) {
                    return dataToEnrich
                }
                val newVastXmlBuilder = StringBuilder(vastXmlSplit[0])
                    .append(videoClicksBeginning)
                    .append(vastXmlSplitStr)
                    .append(vastXmlSplit[1])

                dataToEnrich.getJSONObject("video").put("vast_xml", newVastXmlBuilder.toString())
            }
        } catch (e: JSONException) {
            ErrorLogger.log(e)
        }

        return dataToEnrich
    }
}
