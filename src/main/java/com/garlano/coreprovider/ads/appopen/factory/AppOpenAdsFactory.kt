/*
 * Base for factories that build app-open ads by network nickname, holding the known network
 * configurations and a preferred order of nicknames. Assigning currentNetworksOrder passes the
 * list through validateNetworksOrder, so callers can walk that order and call create for each
 * nickname.
 */
package com.garlano.coreprovider.ads.appopen.factory

import com.garlano.coreprovider.ads.appopen.AppOpenAdBase
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration

abstract class AppOpenAdsFactory(
    val configurations: List<SimpleAdsConfiguration>,
    val defaultNetworksOrder: List<String>
) {

    /**
     * The initial value skips the setter; with configurations a and b, assigning [c, b] stores
     * [b], and assigning [c] or [] stores defaultNetworksOrder.
     */
    var currentNetworksOrder: List<String> = defaultNetworksOrder
        set(value) {
            field = validateNetworksOrder(value)
        }


    @Throws(IllegalArgumentException::class)
    abstract fun create(nickname: String): AppOpenAdBase


    init {
        defaultNetworksOrder.forEach { nickname ->
            configurations.any { it.nickname == nickname }
        }
    }

    // Keeps only known networks; falls back to the default order when nothing is left
    private fun validateNetworksOrder(newOrder: List<String>): List<String> {
        if (newOrder.isEmpty()) {
            return defaultNetworksOrder
        }

        val filtered = newOrder.filter { nickname ->
            configurations.any { it.nickname == nickname }
        }

        return if (filtered.isEmpty()) {
            defaultNetworksOrder
        } else {
            filtered
        }
    }

    /**
     * Returns Nothing, so subclasses can use it as a when branch that yields no ad.
     */
    fun throwNotSupported(configuration: SimpleAdsConfiguration): Nothing {
        throw IllegalArgumentException(
            "Network '${configuration.nickname}' with type=${configuration.adSdk} isn't supported by this factory"
        )
    }
}
