/*
 * Reads the raw data behind a Yandex interstitial ad and flattens selected fields into a small
 * JSON object. loadData resolves the ad's raw JSON string through TagResolver, and parseAdData
 * walks it using node names taken from the adConfig. The result holds an ad id plus entries such
 * as "description", "image" and "landing_page", read back with getData(). The data field acts as a
 * once-per-ad latch: loadData does nothing until clearData() resets it to null.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.yandex.mobile.ads.interstitial.InterstitialAd
import org.json.JSONObject
import java.lang.ref.WeakReference

class InterstitialAdDataProvider(private val adConfig: InterstitialAdditionalData?) :
    AdExtractor<Any>() {
    private var data: JSONObject? = null
    private var adId = ""

    override fun loadData(adView: WeakReference<Any>) {
        // Parses only once per load; clearData() must clear data before a new ad can be parsed.
        if(this.data != null) return
        // Skipping when the Yandex class is missing keeps the InterstitialAd cast below from
        // touching a type the runtime cannot load.
        if (!ClassChecker.isClassAvailable("com.yandex.mobile.ads.interstitial.InterstitialAd")) return
        (adView.get() as? InterstitialAd)?.let { ad ->
            adConfig?.data?.let { data ->
                TagResolver.resolve<String>(
                    AdCidType.YANDEX_INTERSTITIAL_DATA,
                    ad,
                    data.key,
                    data.md
                )?.value?.let {
                    parseAdData(it, data)
                }
            }
        }
    }

    fun parseAdData(data: String, adData: RefStringConfigAdNetworksDetails) {
        try {
            // Data is set to an empty object before parsing, so a parse failure still leaves
            // non-null, partial data and blocks re-parsing until clearData().
            this.data = JSONObject()
            // The config's reg names the root object, key names an array inside it, and ml is the
            // index of the element used as dataNode.
            val mainNode = JSONObject(data).optJSONObject(adData.reg)
            val dataNode = mainNode?.optJSONArray(adData.key)?.optJSONObject(adData.ml.toInt())
            // A missing node or id leaves adId as the empty string.
            adId = dataNode?.optString("id").orEmpty()

            val mainImageNodeKey = adConfig?.additionalData?.key
            val mainImageNodeReg = adConfig?.additionalData?.reg

            // Each rawCidRawData value is a colon-separated pair of node names; a value without a
            // colon makes get(1) throw, and the catch below only logs it, leaving data as the
            // empty object.
            val imagesPath = adConfig?.additionalData?.rawCidRawData?.split(":")
            val imagesPathNodeKey = imagesPath?.get(0).orEmpty()
            val imagesPathNodeReg = imagesPath?.get(1).orEmpty()

            adConfig?.internalData?.let {
                val internalPlacementsReg = it.reg
                val internalPlacementsKey = it.key

                val internalPlacementsDataParams = it.rawCidRawData?.split(":")
                val internalPlacementsKeyNode = internalPlacementsDataParams?.get(0).orEmpty()
                val internalPlacementsRegNode = internalPlacementsDataParams?.get(1).orEmpty()

                // Each placement names its kind in the field given by the first part of the pair,
                // and its value sits in the field given by the second part.
                dataNode?.optJSONArray(adData.rawCidRawData)?.let { internalPlacements ->
                    for (i in 0 until internalPlacements.length()) {
                        internalPlacements.optJSONObject(i)?.let { placement ->
                            val key = placement.optString(internalPlacementsKeyNode)
                            // A match on internalData.key stores the value under that same key, a
                            // match on internalData.reg stores it as "description", and a match on
                            // the first images path part stores a nested image value as "image";
                            // placements matching none are skipped.
                            if (key == internalPlacementsKey) {
                                // getString throws when the value field is absent, which ends
                                // parsing through the catch with only the entries stored so far.
                                this.data?.put(
                                    internalPlacementsKey,
                                    placement.getString(internalPlacementsRegNode)
                                )
                            } else if (key == internalPlacementsReg) {
                                this.data?.put(
                                    "description",
                                    placement.getString(internalPlacementsRegNode)
                                )
                            } else if (key == imagesPathNodeKey) {
                                this.data?.put(
                                    "image",
                                    placement.optJSONObject(internalPlacementsRegNode)
                                        ?.optJSONObject(imagesPathNodeReg)?.optString(mainImageNodeKey)
                                )
                            }
                        }
                    }
                }
            }
            // When the landing page path is absent the value is null, and org.json's put with a
            // null value stores no "landing_page" entry.
            this.data?.put(
                "landing_page",
                dataNode?.optJSONObject(mainImageNodeReg)?.optString(mainImageNodeKey)
            )

        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    override fun getAdType(): AdType = AdType.NORMAL

    fun onAdDismissed() {
    }

    fun getAdId(): String = adId

    fun getFormat(): AdType2 = AdType2.INTERSTITIAL_AD_JSON

    override fun clearData() {
        this.data = null
    }

    override fun getData(): JSONObject? {
        return data
    }
}
