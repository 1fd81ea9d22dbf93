/*
 * Keeps a wrapper script, taken from fresh content or the cached wrapper.js file, with its #{cfg}
 * placeholder filled by a JSON config. That config comes from the w_s.c object of the SDK
 * configuration, with debug forced off and autoMute set. isCacheValid becomes true once a script
 * is stored, and isEnabled becomes false once markStarted runs.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.AHSdkConfiguration
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

class WrapperScriptHandler : ConfigStoreBase(
    WrapperScriptConfig(
        fileNameToCache = "wrapper.js",
        configEndPoint = SdkScriptRequest(AdContext(useClient = false), Any::class.java, null),
        lastCachingTimePrefKey = "sdk_w_last_update",
        existencePrefKey = "ge_sdk_w_exist",
    )
) {

    private var wrapperScript: String? = null
    private val ready = AtomicBoolean(true)

    override fun applyConfig(content: String?) {
        // Null or empty content falls back to the cached file, but only when the existence flag
        // says one was saved; otherwise nothing changes.
        val raw = if (content.isNullOrEmpty()) {
            if (LocalStorage.getInstance().getBoolean("ge_sdk_w_exist",false)) {
                LocalStorage.getInstance().readLocalFile("wrapper.js", "ge_sdk_w_exist")
            } else {
                return
            }
        } else content
        if (raw.isEmpty()) return
         applyScript(raw)
    }
    override fun validateConfig(decodedData: String): Boolean = true

    override fun parseConfig(rawData: String): String = rawData

    override fun getDelay(): Long {
        return 0L
    }
    override fun isCacheValid() = !wrapperScript.isNullOrEmpty()

    override fun markStarted() {
        ready.set(false)
    }

    override fun isEnabled(): Boolean {
        return ready.get()
    }

    override fun onSaveConfig() {
        val raw = LocalStorage.getInstance().readLocalFile("wrapper.js", "ge_sdk_w_exist")
        applyScript(raw)
    }

    override fun prepare() {
    }
    override fun onPrepare() {
    }

    fun applyScript(fragment: String) {
        if (fragment.isNotEmpty()) {
            // getJSONObject throws when w_s is absent, while a missing c object gives a fresh
            // empty config.
            val jsonConfig = AHConfig.sdkConfig.toJson()
                .getJSONObject("w_s")
                .optJSONObject("c")
                    ?: JSONObject()
            jsonConfig.put("debug", false)
           // autoMute is true only when the app configuration is muted and the auto-mute setting
           // is on; a null configuration counts as not muted.
           jsonConfig.put("autoMute",
               (AdSdkManager.configuration?.isMuted() ?:false)&& AHConfig.getSettings().isAutoMute()
           )
           val configParam = jsonConfig.toString()
            // The third argument makes the placeholder match ignore case.
            wrapperScript= fragment.replace("#{cfg}", configParam, true)
        }
    }

    override fun isTimeToRefresh(): Boolean {
            // Compares the time since the stored update (0 when never saved) with w_delay_time,
            // which defaults to 432,000,000 ms; for example, an update saved 1,000 ms ago gives
            // true.
            val lastUpdate = LocalStorage.getInstance().getLong("sdk_w_last_update", 0L)
            val expireTime = AHConfig.sdkConfig.toJson().getJSONObject("w_s").optLong("w_delay_time",432_000_000L)
            return System.currentTimeMillis() - lastUpdate < expireTime
        }
    fun getConfiguredScript(): String? = wrapperScript
}
