/*
 * Typed getters over one JsonConvertible store. Each getter calls toJson at read time instead of
 * keeping a copy.
 */
package p.haeg.adapter

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads values out of one configuration store's JSON; a missing key gives the default.
 */
class ConfigProvider(private val store: JsonConvertible) {
    fun get(): JsonConvertible = store

    fun getString(key: String, defaultValue: String): String = store.toJson().optString(key, defaultValue)

    fun getLong(key: String, defaultValue: Long): Long = store.toJson().optLong(key, defaultValue)

    fun getInt(key: String, defaultValue: Int): Int = store.toJson().optInt(key, defaultValue)

    /**
     * A missing key, or a value of another type, gives a new empty object or array, never null.
     */
    fun getJSONObject(key: String): JSONObject = store.toJson().optJSONObject(key) ?: JSONObject()

    fun getJSONArray(key: String): JSONArray = store.toJson().optJSONArray(key) ?: JSONArray()

    /**
     * When the keys are absent, the defaults are 24 refresh hours, 7 cache days and 10 ads per
     * aggregate.
     */
    fun getRefreshHours(): Long = store.toJson().optLong("refresh_hours", 24L)

    fun getCacheDays(): Long = store.toJson().optLong("cache_days", 7L)

    /** Sightings one ad aggregate may record within the cache period. */
    fun getMaxAdsPerAggregate(): Int = store.toJson().optInt("max_ads_per_aggregate", 10)

    /**
     * The four flags default to false when their keys are absent.
     */
    fun isAutoMute(): Boolean = store.toJson().optBoolean("autoMute", false)

    fun getAutoPlaySoundFlag(): Boolean = store.toJson().optBoolean("autoPlaySound", false)

    fun getInterstitialTimeLimitFlag(): Boolean = store.toJson().optBoolean("interstitialTimeLimit", false)

    fun getRewardedTimeLimitFlag(): Boolean = store.toJson().optBoolean("rewardedTimeLimit", false)
}
