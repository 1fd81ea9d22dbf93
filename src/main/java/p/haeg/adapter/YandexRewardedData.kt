/*
 * Pulls a VAST document from a Yandex RewardedAd. loadData resolves a raw JSON string from the ad
 * through TagResolver, using the config's data entry. parseVast walks that JSON down to a Base64
 * field and decodes it into vastXml, which getData returns. Once vastXml holds non-blank text,
 * loadData does nothing until clearData resets it.
 */
package p.haeg.adapter

import android.util.Base64
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.yandex.mobile.ads.rewarded.RewardedAd
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.nio.charset.StandardCharsets

class YandexRewardedData(
    private val config: RewardedAdData?,
) : AdExtractor<Any>() {

    override fun getAdType(): AdType = AdType.VIDEO

    var adId: String = ""
    private var vastXml: String? = null

    override fun getData(): String? {
        return vastXml
    }

    fun getExtraData(): Nothing? {
        return null
    }

    override fun clearData() {
        vastXml = null
    }

    override fun loadData(adView: WeakReference<Any>) {
        if (!vastXml.isNullOrBlank()) return
        if (!ClassChecker.isClassAvailable("com.yandex.mobile.ads.rewarded.RewardedAd")) return
        val ad = adView.get() as? RewardedAd ?: return
        config?.data?.let {
            TagResolver.resolve<String>(
                InneractiveValue.YANDEX_REWARDED_DATA,
                ad,
                it.key,
                it.md
            )?.value
                ?.let { data ->
                    parseVast(data, it)
                }

        }
    }

    fun prepare() {}

    private fun parseVast(response: String, cfg: RefStringConfigAdNetworksDetails) {
        try {
            val internalData = config?.internalData ?: return
            // Each config value is split on a colon into a pair, and a null value falls back to
            // two empty strings. A value with no colon throws inside the try, where it is logged
            // and vastXml is left unchanged.
            val (reg, regResult) = internalData.reg?.split(":") ?: listOf("", "")
            val (filer, filterValue) = internalData.rawCidRawData?.split(":") ?: listOf("", "")

            val jsonData = JSONObject(response)
                .optJSONObject(cfg.reg)
                ?.optJSONArray(cfg.key)
                ?.optJSONObject(cfg.ml.toInt())
            // For example, a cfg.ml of 0 reads the first object of the array found under cfg.reg
            // and then cfg.key; if any level is missing, adId is empty.
            adId = jsonData?.optString("id") ?: ""
            jsonData?.optJSONArray(cfg.rawCidRawData)?.let { offers ->
                for (i in 0 until offers.length()) {
                    offers.optJSONObject(i)?.apply {
                        // Offers are matched against the first part of the reg pair; when several
                        // match, the last one decoded wins.
                        if (optString(filer) == reg) {
                            val encodedVast = optJSONObject(filterValue)?.optJSONObject(regResult)
                                ?.optString(
                                    internalData.key
                                )
                            val decodedString = Base64.decode(encodedVast, Base64.DEFAULT)
                            vastXml = String(decodedString, StandardCharsets.UTF_8)
                        }
                    }
                }
            }

        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }
}
