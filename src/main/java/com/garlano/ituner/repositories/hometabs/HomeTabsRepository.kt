/*
 * Keeps home tabs in a volatile in-memory cache tagged with where they came from. ensureLoaded
 * fills an empty cache once under a lock, using the stored copy or, failing that, four static
 * tabs. findTab and findTabByType both call ensureLoaded first. refresh fetches remote tabs, then
 * stores and converts them on success; on failure it falls back the same way ensureLoaded does. A
 * cache that came from the remote source is returned unchanged unless force is set.
 */
package com.garlano.ituner.repositories.hometabs

import android.app.Application
import com.garlano.mytuner.dataprovider.api.Tab
import hometab.HomeTab
import logging.Logger
import app.ui.styles.AdKeys

/**
 * Repository responsible for retrieving home tabs, caching them and providing a sane fallback when
 * remote data is unavailable.
 */
class HomeTabsRepository(val application: Application) {

    /**
     * Wraps the config string sent to the server; as a data class it compares by rawValue, and any
     * string is accepted besides the companion constants.
     */
    data class TopStationsType(val rawValue: String) {
        companion object {
            val NATIONAL: TopStationsType = TopStationsType("NATIONAL")
            val NATIONAL3_STATE: TopStationsType = TopStationsType("NATIONAL3_STATE")
            val STATE3_NATIONAL3_PODCAST3: TopStationsType = TopStationsType("STATE3_NATIONAL3_PODCAST3")
            val BY_GEOLOCATION_STATE: TopStationsType = TopStationsType("BY_GEOLOCATION_STATE")
            val AUTO: TopStationsType = TopStationsType("AUTO")

            /**
             * fetchHomeTabs falls back to this AUTO value when config is null.
             */
            val default: TopStationsType
                get() = AUTO
        }
    }

    /**
     * Volatile so other threads see each new result; refresh writes it outside the lock, so the
     * last refresh to finish wins.
     */
    @Volatile
    var cache: HomeTabsResult? = null

    /**
     * Built fresh on each call with empty item lists; names are read from resources at call time.
     */
    fun defaultTabs(): List<HomeTab> = listOf(
        HomeTab(
            name = application.getString(AdKeys.recents),
            key = "RECENTS",
            items = emptyList()
        ),
        HomeTab(
            name = application.getString(AdKeys.favorites),
            key = "FAVORITES",
            items = emptyList()
        ),
        HomeTab(
            name = application.getString(AdKeys.regionalTop),
            key = "REGIONAL_APP_COUNTRY_TOP",
            items = emptyList()
        ),
        HomeTab(
            name = application.getString(AdKeys.nearMe),
            key = "NEAR_ME",
            items = emptyList()
        )
    )

    fun fetchRemoteTabs(config: TopStationsType?): Result<List<Tab>> = fetchHomeTabs(
        application = application,
        config = config
    )

    fun loadCachedTabs(): List<HomeTab>? {
        // A read or parse error is logged and then treated like having no stored tabs.
        val cachedResult = runCatching { getCachedHomeTabs(application) }
        cachedResult.exceptionOrNull()?.let {
            Logger.error(it, "Home tabs: local cache error")
        }
        // Null when nothing usable is stored; otherwise each stored Tab is converted.
        return cachedResult.getOrNull()?.map { convertHomeTab(it) }
    }

    fun findTab(predicate: (HomeTab) -> Boolean): HomeTab? {
        ensureLoaded()
        return cache?.tabs?.firstOrNull(predicate)
    }

    fun findTabByType(type: String): HomeTab? {
        ensureLoaded()
        // Matches on the tab key, for example "NEAR_ME" from the static tabs.
        return cache!!.tabs.firstOrNull { it.key == type }
    }

    /**
     * Double-checked locking: the outer check skips the lock once the cache is loaded, and the
     * inner check stops a second waiting thread from loading again.
     */
    fun ensureLoaded() {
        if (cache == null) {
            synchronized(this) {
                if (cache != null) return
                val cached = loadCachedTabs()
                cache = if (cached != null) {
                    HomeTabsResult(
                        tabs = cached,
                        source = HomeTabsResult.Source.FALLBACK_CACHED
                    )
                } else {
                    HomeTabsResult(
                        tabs = defaultTabs(),
                        source = HomeTabsResult.Source.FALLBACK_STATIC
                    )
                }
            }
        }
    }

    fun refresh(config: TopStationsType?, force: Boolean): HomeTabsResult {
        ensureLoaded()

        val existing = cache
        // For example, a second refresh(force = false) after a remote load does no network call,
        // while a cache from either fallback triggers a new fetch.
        if (!force && existing?.source == HomeTabsResult.Source.REMOTE) {
            return existing
        }

        // Blocks the calling thread for up to 10 seconds inside fetchHomeTabs.
        val remoteResult = fetchRemoteTabs(config)
        if (remoteResult.isSuccess) {
            val tabs = remoteResult.getOrThrow()
            // Stores the raw Tab list before conversion, so loadCachedTabs later converts the same
            // data.
            saveCache(tabs)
            val mapped = tabs.map { convertHomeTab(it) }
            val result = HomeTabsResult(
                tabs = mapped,
                source = HomeTabsResult.Source.REMOTE
            )
            cache = result
            return result
        } else {
            Logger.debug("Home tabs request failed: ${remoteResult.exceptionOrNull()}")
        }

        // After a failed forced refresh, this replaces even an earlier remote result with the
        // stored copy or the static tabs.
        val cached = loadCachedTabs()
        val fallbackResult = if (cached != null) {
            HomeTabsResult(
                tabs = cached,
                source = HomeTabsResult.Source.FALLBACK_CACHED
            )
        } else {
            HomeTabsResult(
                tabs = defaultTabs(),
                source = HomeTabsResult.Source.FALLBACK_STATIC
            )
        }
        cache = fallbackResult
        return fallbackResult
    }

    fun saveCache(tabs: List<Tab>) {
        cacheHomeTabs(application, tabs)
    }

    companion object
}
