/*
 * Holds the SDK-wide JSON config that ConfigStoreBase fetches and caches under the file name and
 * storage keys given to WrapperScriptConfig. parseConfig URL-decodes a raw response's "json"
 * field, and validateConfig accepts a result only if it parses as a JSON object. applyConfig loads
 * configJson from the given string or from the cached local file. getAdSdkJson and
 * getMediationJson read per-SDK sections keyed by lowercase SDK name, and shouldFetch reports
 * enabled only until markStarted is called.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

class SdkConfig : ConfigStoreBase(
    WrapperScriptConfig(
        "sdk_c.json",
        SdkConfigRequest(AdContext(false), Any::class.java, null),
        "sdk_c_last_update",
        "ge_sdk_c_exist"
    )
), JsonConvertible {


    /**
     * Starts empty, is replaced only by applyConfig and is reset to empty when cached data fails
     * to parse; toJson returns this same object.
     */
    private var configJson: JSONObject = JSONObject()
    private val shouldFetch = AtomicBoolean(true)

    /**
     * Returns the object under "adSdks" for adSdk.lowerCaseName, or null when either key is
     * missing. A non-object "adSdks" value throws JSONException, which is logged and turned into
     * null.
     */
    fun getAdSdkJson(adSdk: AdSdk): JSONObject? {
        return try {
            if (configJson.has("adSdks")) {
                val adSdkObject = configJson.getJSONObject("adSdks")
                adSdkObject.optJSONObject(adSdk.lowerCaseName)
            } else null
        } catch (e: JSONException) {
            ErrorLogger.log(e)
            null
        }
    }

    override fun validateConfig(decodedData: String): Boolean {
        return try {
            JSONObject(decodedData)
            true
        } catch (e: JSONException) {
            false
        }
    }

    override fun isEnabled(): Boolean = shouldFetch.get()

    override fun markStarted() {
        shouldFetch.set(false)
    }

    override fun getDelay(): Long = 0L
    override fun prepare() {}
    override fun onPrepare() {}
    override fun onSaveConfig() {}
    /**
     * With no stored timestamp lastUpdate is 0, so the elapsed time is the whole current epoch
     * time, far above the default delay of 3 days (259,200,000 ms), and the result is false.
     */
    override fun isTimeToRefresh(): Boolean {
        val lastUpdate = LocalStorage.getInstance().getLong("sdk_c_last_update", 0L)
        val delayTime = AHConfig.getSettings().getLong("delay_time", 3 * 24 * 60 * 60 * 1000L)
        return System.currentTimeMillis() - lastUpdate < delayTime
    }

    override fun isCacheValid(): Boolean =configJson.length() > 12
    /**
     * For example, {"json":"%7B%7D"} decodes to "{}". A missing or empty "json" field throws, and
     * non-JSON raw data makes the JSONObject constructor throw JSONException.
     */
    override fun parseConfig(rawData: String): String {
        val jsonObject = JSONObject(rawData)
        val encodedString = jsonObject.optString("json", "")
        if (encodedString.isNotEmpty() && encodedString.length > 0) {
            val decodedString = URLDecoder.decode(encodedString, "utf-8")
            LocalStorage.getInstance().putString("sdk_last_version", "2.19.3")
            return decodedString
        }else{
           throw Exception("Can not decode SDKConfig, something is wrong with config [$rawData] or with key [json]")
       }
    }

    override fun applyConfig(cachedData: String?) {
        // The local file is read only when the "ge_sdk_c_exist" flag is set; otherwise the method
        // returns and configJson keeps its current value.
        val data = cachedData?.takeIf { it.isNotEmpty() } ?: run {
            val exists = LocalStorage.getInstance().getBoolean("ge_sdk_c_exist", false)
            if (exists) LocalStorage.getInstance().readLocalFile("sdk_c.json", "ge_sdk_c_exist") else return
        }

        data.takeIf { it.isNotEmpty() }?.let {
            try {
                configJson = JSONObject(it)
            } catch (e: JSONException) {
                // Removing both keys means a later applyConfig with no data skips the file, and
                // isTimeToRefresh reads the last update as 0.
                LocalStorage.getInstance().remove("ge_sdk_c_exist")
                LocalStorage.getInstance().remove("sdk_c_last_update")
                configJson = JSONObject()
                ErrorLogger.log(e)
            }
        }
    }

    /**
     * Works the same way as getAdSdkJson, but reads the "mediations" section.
     */
    fun getMediationJson(adSdk: AdSdk): JSONObject? {
        return try {
            if (configJson.has("mediations")) {
                val jsonString = configJson.getJSONObject("mediations")
                jsonString.optJSONObject(adSdk.lowerCaseName)
            } else null
        } catch (e: JSONException) {
            ErrorLogger.log(e)
            null
        }
    }

    override fun toJson(): JSONObject = configJson
}
