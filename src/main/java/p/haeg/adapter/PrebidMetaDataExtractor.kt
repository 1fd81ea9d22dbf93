/*
 * Holds parsed Prebid ad response data for subclasses. A response is classified as VAST, JSON or
 * MRAID and stored in the matching field. Helper lookups pull a response string or UUID values out
 * of Prebid objects. Every lookup uses md values from a bidder config that loadConfig fetches from
 * the adapter registered for the mediator and ad format, once at construction and again on
 * refresh.
 */
package p.haeg.adapter

import android.os.Bundle
import org.json.JSONObject
import org.prebid.mobile.rendering.networking.BaseNetworkTask
import java.lang.ref.WeakReference

abstract class PrebidMetaDataExtractor(private val adnetworkParams: AdNetworkParams) : AdDataHolder<Any> {

    private var jsonData: JSONObject? = null
    private var mraidData: String? = null
    private var vastXml: String? = null
    private var responseData: String = ""
    private var mediaType: AdType = AdType.UNKNOWN
    private var dataType: AdDataType = AdDataType.UNKNOWN
    private var baseConfig: AdNetworkRemoteConfig? = null

    init {
        // Runs in the constructor, so if no matching adapter is registered yet, baseConfig stays
        // null until refresh.
        loadConfig()
    }

    /**
     * Classifies by prefix: "<?xml" gives VAST and video, "{" gives JSON and normal, and anything
     * else, including an empty string, gives MRAID. Null changes nothing, and fields set by an
     * earlier call of another type are not cleared. Invalid JSON starting with "{" still sets the
     * JSON data type but leaves jsonData and mediaType as they were.
     */
    fun parseResponse(response: String?) {
        try {
            if (response != null) {
                if (response.startsWith("<?xml")) {
                    dataType = AdDataType.VAST
                    vastXml = response
                    mediaType = AdType.VIDEO
                } else if (response.startsWith("{")) {
                    dataType = AdDataType.JSON
                    jsonData = JSONObject(response)
                    mediaType = AdType.NORMAL
                } else {
                    dataType = AdDataType.MRAID
                    mraidData = response
                    mediaType = AdType.MRAID
                }
            }
        } catch (_: Exception) {
        }
    }

    fun setResponseData(response: String) {
        responseData = response
    }

    /**
     * Null when no Bundle is found or the key is absent from it.
     */
    fun getUuidBundleValue(prebidData: Any, key: String): String? {
        return AdObjectFactory.findObject(
            InneractiveValue.PREBID_UUID_BUNDLE,
            Bundle::class.java,
            prebidData,
            baseConfig?.pUuidConfig?.md
        )?.getString(key)
    }

    /**
     * Returns the value of the first entry of the resolved map, or null when the resolved value is
     * not a map, the map is empty, or that value is not a String.
     */
    fun getUuidStringValue(prebidData: Any, key: String): String? {
        return (TagResolver.resolve<Any>(
            InneractiveValue.PREBID_UUID_STRING,
            prebidData,
            key,
            baseConfig?.pUuidConfig?.md
        )?.rawValue as? Map<*, *>)?.toList()?.firstOrNull()?.second as? String
    }

    /**
     * Reads responseString from the BaseNetworkTask found in the held view, using the data config
     * md value.
     */
    fun getPrebidResponse(adView: WeakReference<Any>): String? {
        return AdObjectFactory.findObject(
            InneractiveValue.PREBID_STRING,
            BaseNetworkTask::class.java,
            adView.get(),
            baseConfig?.pDataConfig?.md
        )?.get()?.responseString
    }

    fun getNetworkParams(): AdNetworkParams = adnetworkParams

    fun getBaseConfig(): AdNetworkRemoteConfig? = baseConfig

    fun getMediaType(): AdType = mediaType

    fun getResponseData(): String = responseData

    fun getMraidData(): String? = mraidData

    fun getVastXml(): String? = vastXml

    override fun getData(): JSONObject? = jsonData

    open fun isJson(): Boolean {
        return dataType == AdDataType.JSON
    }

    open fun isVast(): Boolean {
        return dataType == AdDataType.VAST
    }

    fun getDataType(): AdDataType = dataType

    /**
     * Refresh only reloads the config; parsed response fields are kept.
     */
    override fun refresh() = loadConfig()

    fun loadConfig() {
        // Null if the registered adapter object is missing or does not implement AdConfigProvider.
        baseConfig = (AdapterManager.getInstance()
            .getAdapterObject(adnetworkParams.mediatorExtraData.mediatorSdk, adnetworkParams.mediatorExtraData.adFormat) as? AdConfigProvider)?.getBidderConfig()
    }
}
