/*
 * Builds a JSON summary of a native ad: title and description, plus image_url and landing_url when
 * they can be found, while the creative type and id are kept for the getters. The landing-page
 * config is read from AdapterManager at construction and again on refresh, and its md and ml
 * values steer the reflective searches for both URLs.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import sg.bigo.ads.api.NativeAd
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

class BigoNativeAdAdapter : AdExtractor<Any>() {

    private var adConfig: LandingPageConfig? = null
    private var nativeAdData: JSONObject? = null
    private var creativeType: AdType? = AdType.UNKNOWN
    private var creativeId: String? = null

    override fun getAdType(): AdType {
        return creativeType ?: AdType.UNKNOWN
    }

    override fun getCreativeId(): String {
        return creativeId ?: ""
    }

    override fun getData(): JSONObject? {
        return nativeAdData
    }

    fun getAdTypeValue(): AdType2 {
        return AdType2.NATIVE_AD
    }

    init {
        loadAdConfig()
    }

    private fun loadAdConfig() {
        // The cast is unchecked, so a null or differently typed adapter object throws here, during
        // construction or refresh.
        adConfig =
            (AdapterManager.getInstance().getAdapterObject(
                AdSdk.BIGO_ADS,
                AdFormat.NATIVE
            ) as LandingPageConfig)
    }

    override fun loadData(adView: WeakReference<Any>) {
        // A view that is not a NativeAd leaves every field as it was.
        val target = adView.get() as? NativeAd ?: return
        val jsonData = JSONObject()
        resolveCreativeType(target)
        creativeId = target.creativeId
        jsonData.put("title", target.title)
        jsonData.put("description", target.description)
        nativeAdData = jsonData
        // Runs after nativeAdData is assigned, because appendUrls only adds keys to an existing
        // object.
        appendUrls(target)
    }



    override fun refresh() {
        loadAdConfig()
    }

    override fun clearData() {
        // Only the JSON is dropped; the creative type and id keep their last values.
        nativeAdData = null
    }

    private fun appendUrls(ad: NativeAd) {
        nativeAdData?.apply {
            extractImageUrl(ad)?.let { image_url ->
                put("image_url", image_url)
            }
            extractLandingUrl(ad)?.let { landing_url ->
                put("landing_url", landing_url)
            }
        }
    }

    private fun extractImageUrl(target: NativeAd): String? {
        // md defaults to 2. An array qualifies only if it is non-empty, is not a String array, and
        // its first element's class declares exactly ml fields, so with no ml configured the
        // result is null. For example, with ml 4, an array whose first element declares four
        // fields is chosen.
        val md = adConfig?.imageConfig?.md ?: 2
        val candidate =
            AdObjectFactory
                .getObjectsOrEmpty(Array<Any>::class.java, target, md)
                .firstOrNull { array ->
                    array?.isNotEmpty() == true &&
                            !array.isArrayOf<String>() &&
                            array.getOrNull(0)?.javaClass?.declaredFields?.size == (adConfig?.imageConfig?.ml ?: return@firstOrNull false)
                }

        val firstIcon = candidate?.getOrNull(0) ?: return null
        return UrlCollector
            .collectUrls(firstIcon, 0)
            .firstOrNull()
    }

    private fun extractLandingUrl(target: NativeAd): String? {
        val callToAction = target.callToAction
        return TagResolver.resolve<Any>(
            cid = null,
            adObject = target,
            key = callToAction,
            md = adConfig?.landingPage?.md
        )?.let { tagResult ->
            val landingPageDataTag = tagResult.rawValue ?: return null
            // Reached only with a non-null rawValue, since a null one returns null from
            // extractLandingUrl itself; the first URL collected from the found map becomes
            // landing_url.
            AdObjectFactory.findObject(
                AdCidType.BIGO_NATIVE_LANDING_PAGE_OBJ,
                LinkedHashMap::class.java,
                landingPageDataTag,
                adConfig?.landingPage?.md
            )?.let { resultMap ->
                val landingPageMapObj = resultMap
                UrlCollector.collectUrls(landingPageMapObj, 0).firstOrNull()
            }
        }
    }

    private fun resolveCreativeType(ad: NativeAd) {
        try {
            creativeType = if (ad.creativeType == NativeAd.CreativeType.VIDEO) {
                AdType.VIDEO
            } else {
                AdType.NORMAL
            }
        } catch (e: Exception) {
            // On failure, creativeType keeps its previous value, which is UNKNOWN on a first load.
            ErrorLogger.log(e)
        }
    }
}
