/*
 * Pulls a cache identifier snippet out of raw ad data by searching for known marker strings, then
 * optionally narrows it with regexes from ad network configuration. findByRegex builds on
 * findCacheId, which in turn builds on extractAfterKey.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails

object CacheIdExtractor {

    fun findCacheId(dataStr: String): String? {
        val cacheIdKey = "hb_cache_id"
        val uuidParamKey = "?uuid\\"
        val ucTagUuidKey = "ucTagData.uuid"
        // The keys are tried in order and the first one found wins; the snippet returned starts
        // with the key itself.
        return extractAfterKey(cacheIdKey, dataStr)
            ?: extractAfterKey(uuidParamKey, dataStr)
            ?: extractAfterKey(ucTagUuidKey, dataStr)
    }

    // Returns up to 100 characters of the data, starting at the key
    fun extractAfterKey(key: String, data: String): String? {
        val index = data.indexOf(key)
        if (index >= 0) {
            // Example: a key found at index 10 in 50-character data gives substring(10, 50), a
            // 40-character result.
            return data.substring(index, minOf(index + 100, data.length))
        }
        return null
    }

    fun findByRegex(
        configs: List<RefStringConfigAdNetworksDetails>?,
        data: String,
    ): String? {
        if (configs == null) return null
        // A null or empty config list yields null; otherwise the first config whose regex matches
        // the snippet supplies its first match.
        for (config in configs) {
            val foundValue = findCacheId(data)?.let { cacheId ->
                Regex(config.reg).findAll(cacheId).firstOrNull()?.value
            }
            if (foundValue != null) {
                return foundValue
            }
        }
        return null
    }
}
