/*
 * Holds a downloaded JSON configuration and exposes its sections to the rest of the SDK.
 * applyConfig takes the raw text, or falls back to the cached file on disk, and parses it into the
 * whole config plus three cached sections: clkDomains, domains and sdk_settings. The getters below
 * read feature flags, limits and SDK lists from the "ff" object inside sdk_settings, and return
 * fixed defaults when a key is missing. Two AtomicBooleans act as one-way switches: pendingLoad
 * flips off in markStarted and firstLoad flips off in onPrepare.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The file name "bl_ge.txt", timestamp key "bl_last_update" and flag "ge_bl_exist" passed here are
 * also read directly in applyConfig, isTimeToRefresh and resetClientState, so they must stay in
 * step.
 */
class AdConfigStore : ConfigStoreBase(
    WrapperScriptConfig(
        "bl_ge.txt",
        ConfigDecoder(
            SessionInfo.sessionKey(),
            AdContext(false),
            Any::class.java,
            null
        ), "bl_last_update",
        "ge_bl_exist"
    )
), JsonConvertible {

    /**
     * Each of these is replaced whole on every successful applyConfig, never changed in place, and
     * toJson hands out this same instance.
     */
    private var config = JSONObject()
    private var domainsJson = JSONObject()
    private var clickDomainsJson = JSONObject()
    private var sdkSettings = JSONObject()
    private val firstLoad = AtomicBoolean(true)
    private val pendingLoad = AtomicBoolean(true)

    // Returns the nested object for the key, or an empty object when it is missing or unreadable
    @Synchronized
    private fun getJsonObject(jsonObj: JSONObject, jsonKey: String): JSONObject {
        try {
            if (jsonObj.has(jsonKey)) {
                return jsonObj.getJSONObject(jsonKey)
            }
        } catch (e: JSONException) {
            // For example, a "domains" value that is a string makes getJSONObject throw; the error
            // is reported and logged, and the caller gets an empty object.
            CrashReporter.INSTANCE.reportException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null)
            ErrorLogger.log(e)
        }
        return JSONObject()
    }

    override fun parseConfig(rawData: String): String {
        return rawData
    }

    override fun applyConfig(raw: String?) {
        // A null or empty argument reads the cached file only when the "ge_bl_exist" flag is set;
        // otherwise the method returns and the current config is kept.
        val json: String = if (raw.isNullOrEmpty()) {
            if (!LocalStorage.getInstance().getBoolean("ge_bl_exist", false)) return
            LocalStorage.getInstance().readLocalFile("bl_ge.txt", "ge_bl_exist")
        } else {
            raw
        }
        // An empty cached file also leaves the previous state untouched.
        if (json.isEmpty()) return

        // getJsonObject handles its own JSONException, so only the JSONObject constructor can land
        // in the catch. When it does, config is cleared but the three section objects keep their
        // earlier values.
        try {
            config = JSONObject(json)
            clickDomainsJson = getJsonObject(config, "clkDomains")
            domainsJson = getJsonObject(config, "domains")
            sdkSettings = getJsonObject(config, "sdk_settings")
        } catch (e: Exception) {
            config = JSONObject()
            ErrorLogger.log(e)
        }
    }
    override fun getDelay(): Long {
            // isTimeToRefresh reads the same "b_delay_time" key with the same default, so both
            // must change together.
            val defaultBlacklistUpdateDelayTime: Long = 7200000
            return AHConfig.getConfig().getLong("b_delay_time", defaultBlacklistUpdateDelayTime)
        }


    override fun isCacheValid(): Boolean {
        // && binds tighter than ||, so a non-empty domains section alone is enough. For example,
        // {"domains":{"a":1}} with no clkDomains returns true.
        return config.length() > 0 && clickDomainsJson.length() > 0 || domainsJson.length() > 0
    }

    /**
     * This only checks that the text parses as a JSON object; its keys are not inspected.
     */
    override fun validateConfig( decodedData: String)= try {
        JSONObject(decodedData)
        true
    } catch (e: JSONException) {
        false
    }

    /**
     * pendingLoad starts true, and nothing here sets it back after markStarted clears it.
     */
    override fun isEnabled(): Boolean = pendingLoad.get()

    override fun markStarted() {
        pendingLoad.set(false)
    }


    override fun toJson(): JSONObject = config

    @Synchronized
    override fun onPrepare() {
        // This is the only place that clears firstLoad. getFirstLoad exposes the same
        // AtomicBoolean, so callers can read it or reset it.
        firstLoad.set(false)

    }

    override fun onSaveConfig() {
        // This sets the flags opposite to resetClientState: the client is marked active and the
        // stored session key is dropped.
        LocalStorage.getInstance().apply {
            saveBoolean("client_active", true)
            remove("client_last_key")
        }
    }

    override fun prepare() {}

    fun resetClientState() {
        LocalStorage.getInstance().apply {
            saveBoolean("ge_bl_exist", false)
            saveBoolean("client_active", false)
            // The current session key is kept so it can be compared later.
            putString("client_last_key", SessionInfo.sessionKey())
        }
    }

    override fun isTimeToRefresh(): Boolean {
        val lastUpdate = LocalStorage.getInstance().getLong("bl_last_update", 0)
        val updateDelay = AHConfig.getConfig().getLong("b_delay_time", 7200000L)
        // Returns true while less than the delay has passed. For example, lastUpdate 1000 and now
        // 5000 give 4000 < 7200000, so the result is true.
        return System.currentTimeMillis() - lastUpdate < updateDelay
    }

    /**
     * The == true comparison turns any missing link in the ff → flag → "e" chain into false.
     */
    private fun isSdkSettingEnabled(flag: String): Boolean {
        return sdkSettings
            .optJSONObject("ff")
            ?.optJSONObject(flag)
            ?.optBoolean("e", false) == true
    }

    val isMutingEnabled: Boolean
        get() = isSdkSettingEnabled("mute")

    val isApsEnabled: Boolean
        get() = isSdkSettingEnabled("aps")

    val isFcrEnabled: Boolean
        get() = isSdkSettingEnabled("fcr")

    val isScEnabled: Boolean
        get() = isSdkSettingEnabled("sc")

    val fcrMaxTime: Long
        get() {
            val flags = sdkSettings.optJSONObject("ff")
            val fcr = flags?.optJSONObject("fcr")
            // The default of 20 applies whether "ff", "fcr" or "mt" is missing.
            return fcr?.optLong("mt", 20) ?: 20
        }

    /**
     * Reads ff.<flag>.<key> as an Int, falling back to default at any missing level.
     */
    private fun getSdkSettingInt(flag: String, key: String, default: Int): Int {
        val settings = sdkSettings.optJSONObject("ff")
        val target = settings?.optJSONObject(flag)
        return target?.optInt(key, default) ?: default
    }

    val scTimeout: Int
        get() = getSdkSettingInt("sc", "t", 24)


    val clickDomains: JSONObject get() = clickDomainsJson

    val domains: JSONObject get() = domainsJson

    /**
     * Unlike the other getters this one has no default and is null when "ff" or "x" is absent.
     */
    val extraConfig: JSONObject?
        get() = sdkSettings
            .optJSONObject("ff")?.optJSONObject("x")

    /**
     * Each entry of ff.fc.usan is read as an Int id and mapped through AdSdk.valueFrom. A missing
     * array gives an empty list, and a JSONException is logged and also gives an empty list.
     */
    val usanSdksFc: List<AdSdk>
        get() {
            val sdks = mutableListOf<AdSdk>()
            return try {
                val flags = sdkSettings.optJSONObject("ff")
                val fc = flags?.optJSONObject("fc")
                val usan = fc?.optJSONArray("usan")

                if (usan != null) {
                    for (i in 0 until usan.length()) {
                        sdks.add(AdSdk.valueFrom(usan[i] as Int))
                    }
                }
                sdks.toList()
            } catch (e: JSONException) {
                ErrorLogger.log(e)
                emptyList()
            }
        }
    /**
     * Same parsing as usanSdksFc, but reading from the "fcr" block.
     */
    val usanSdksFcr: List<AdSdk>
        get() {
            val sdks = mutableListOf<AdSdk>()
            return try {
                sdkSettings.optJSONObject("ff")
                    ?.optJSONObject("fcr")
                    ?.optJSONArray("usan")
                    ?.let {
                        for (i in 0 until it.length()) {
                            sdks.add(AdSdk.valueFrom(it[i] as Int))
                        }
                    }
                sdks.toList()
            } catch (e: JSONException) {
                ErrorLogger.log(e)
                emptyList()
            }
        }

    val fcMaxTime: Long
        get() {
            // Defaults to 15 when "ff", "fc" or "mt" is missing.
            return sdkSettings
                .optJSONObject("ff")?.optJSONObject("fc")?.optLong("mt", 15) ?: 15
        }

    val isAnaEnabled: Boolean
        get() = isSdkSettingEnabled("ana")

    val isFcEnabled: Boolean
        get() = isSdkSettingEnabled("fc")

    fun getFirstLoad(): AtomicBoolean {
        return firstLoad
    }


    val anaMaxNotAvailable: Int
        get() = getSdkSettingInt("ana", "mna", 1000)


    val anaMaxOffline: Int
        get() = getSdkSettingInt("ana", "mof", 7)
}
