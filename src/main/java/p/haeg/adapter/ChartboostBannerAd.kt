/*
 * Extracts banner markup and a creative id from a banner view through config-driven lookups.
 * loadData finds the Ad object and resolves the creative-id tag. A JSON string yields the crid.
 * Any other string is kept as markup, after a regex tries to recover the crid from it. A parent
 * tag is then resolved, and when its raw value is a map holding markup and an encoding, the
 * decoded content replaces adMarkup.
 */
package p.haeg.adapter

import com.chartboost.sdk.ads.Ad
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

class ChartboostBannerAd(private val config: ChartboostBannerConfig) : AdDataHolder<Any?> {

    private var adMarkup: String? = null
    private var creativeId: String = ""

    override fun getData(): Any? = adMarkup

    override fun loadData(adView: WeakReference<Any>) {
        // Loading stops once a non-blank creative id is set. optString gives an empty string when
        // crid is absent, so a response without crid lets later calls try again.
        if (!creativeId.isBlank()) {
            return
        }

        if (!ClassChecker.isClassAvailable("com.chartboost.sdk.ads.Ad")) {
            return
        }

        val adObj = AdObjectFactory.findObject(
            AdCidType.CHARTBOOST_BANNER_DATA_OBJ,
            Ad::class.java,
            adView.get(),
            config.adConfig.md
        ) ?: return

        val creatorIdResult =
            TagResolver.resolve<Any>(
                AdCidType.CHARTBOOST_BANNER_DATA,
                adObj,
                config.creativeId.key,
                config.creativeId.md
            )

        creatorIdResult ?: return

        // adMarkup becomes null when the value parsed as JSON or was not a String.
        adMarkup = parseCreativeId(creatorIdResult.value)

        // applyMarkup runs whatever parseCreativeId returned. The raw cid falls back to
        // "post_video" when the config has none.
        applyMarkup(
            TagResolver.resolve(
                AdCidType.CHARTBOOST_BANNER_DATA_PARENT,
                adObj,
                config.creativeId.rawCidRawData ?: "post_video",
                config.creativeId.md
            )
        )
    }

    private fun parseCreativeId(jsonResponse: Any?): String? {
        return if (jsonResponse is String) {
            try {
                val jsonObject = JSONObject(jsonResponse)
                // A response that parses as JSON is treated as holding the crid, not markup, so
                // null is returned.
                creativeId = jsonObject.optString("crid")
                return null
            } catch (e: JSONException) {
                // Group 0 is the whole match, so adm is the full matched text. A match of
                // "crid":"x" is wrapped as {"crid":"x"} and parsed.
                val adm = config.creativeId.reg.toRegex().find(jsonResponse)?.groups
                    ?.firstNotNullOfOrNull { it?.value }
                if (adm != null) {
                    try {
                        val jsonObject = JSONObject("{$adm}")
                        creativeId = jsonObject.optString("crid")
                    } catch (e: JSONException) {
                        ErrorLogger.log(e)
                    }
                }
                // The raw string is returned as markup whether or not a crid was recovered.
                return jsonResponse
            }
        } else {
            null
        }
    }

    private fun applyMarkup(result: TagResult<String?>?) {
        // A null result or a non-map raw value leaves adMarkup unchanged.
        val markupMap = result?.rawValue as? Map<String?, Any?> ?: return
        try {
            // A missing or non-String markup entry throws here, and the catch leaves adMarkup as
            // it was.
            val adm = markupMap["{% adm %}"] as String
            val encoding = markupMap["{% encoding %}"]
            // Without an encoding entry, an empty encoding is passed. A non-String encoding is
            // passed as null.
            encoding?.let {
                adMarkup = ChartboostUtils.decodeContent(it as? String, adm)
            } ?: run {
                adMarkup = ChartboostUtils.decodeContent("", adm)
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    // The config is fixed at construction, so there is nothing to reload.
    override fun refresh() {}

    fun getCreativeId() = creativeId
}
