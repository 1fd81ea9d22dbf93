/*
 * Pairs the tab list with where it came from: the server, or one of the cached and static
 * fallbacks.
 */
package com.garlano.ituner.repositories.hometabs

import hometab.HomeTab

/**
 * The tabs the repository holds and where they came from.
 */
data class HomeTabsResult(val tabs: List<HomeTab>, val source: Source) {
    enum class Source { REMOTE, FALLBACK_CACHED, FALLBACK_STATIC }
}
