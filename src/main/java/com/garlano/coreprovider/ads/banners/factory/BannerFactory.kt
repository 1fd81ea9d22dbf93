package com.garlano.coreprovider.ads.banners.factory

import app.ads.BannerAd as BannerBase
import ads.BannerAdsConfiguration

/**
 * Base banner factory that creates banners for network nicknames
 *
 * Default order configurations are used as a fallback when the new order value isn't valid.
 */
abstract class BannerFactory(
    val configurations: List<BannerAdsConfiguration>,
    val defaultNetworksOrder: List<String>
    ) {

    /** New order with validation */
    var currentNetworksOrder = defaultNetworksOrder
        set(newOrder) {
            // Assigning any list runs validation, so the stored order only holds nicknames present
            // in configurations, or falls back to the default order.
            field = validateNetworksOrder(newOrder)
        }

    init {
        // Looks up each default nickname among the configurations; the result isn't used
        defaultNetworksOrder.forEach { orderNickname ->
            configurations.any { it.nickname == orderNickname }
        }
    }

    @Throws(IllegalArgumentException::class)
    abstract fun createBanner(nickname: String): BannerBase

    /** Validates if new order is valid */
    private fun validateNetworksOrder(newOrder: List<String>): List<String> {
        // An empty order is treated as "reset to default" rather than "no networks".
        if (newOrder.isEmpty())
            return defaultNetworksOrder

        // Unknown nicknames are dropped while keeping the given order; e.g. ["a","x","b"] with
        // configs a and b gives ["a","b"]. If none match, the default order is used.
        return newOrder
            .filter { orderNickname ->
                configurations.any { it.nickname == orderNickname }
            }
            .ifEmpty {
                defaultNetworksOrder
            }
    }

    /** Fun to throw standard mediator exception */
    fun throwNotSupported(configuration: BannerAdsConfiguration): Nothing {
        // Returns Nothing, so callers can use it as the else branch of a when over supported SDK
        // types.
        throw IllegalArgumentException("Network '${configuration.nickname}' with type=${configuration.adSdk} isn't supported by this factory")
    }

}
