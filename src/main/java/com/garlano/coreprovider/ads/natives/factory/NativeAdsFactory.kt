/*
 * Base for factories that build a NativeAdLoader from a network nickname; it also keeps a network
 * order whose entries are limited to nicknames present in configurations.
 */
package com.garlano.coreprovider.ads.natives.factory

import ads.SimpleAdsConfiguration
import app.ads.nativead.NativeAdLoader

abstract class NativeAdsFactory(
    val configurations: List<SimpleAdsConfiguration>,
    val defaultNetworksOrder: List<String>) {
  init {
    defaultNetworksOrder.forEach { order ->
      configurations.forEach { configuration ->
        if (order == configuration.nickname) return@forEach
      }
    }
  }

  /**
   * Subclasses may throw for an unsupported network, for example through throwNotSupported.
   */
  @Throws(IllegalArgumentException::class)
  abstract fun createNative(nickname: String): NativeAdLoader?
  private fun validateNetworksOrder(newOrder: List<String>): List<String> {
    if (newOrder.isEmpty()) return defaultNetworksOrder
    // Keeps only nicknames that match a configuration, in their given order and with duplicates
    // kept; with nicknames a and b, [c, b, a] becomes [b, a].
    val validatedOrder = newOrder.filter {
      configurations.any { configuration -> configuration.nickname == it }
    }.toMutableList()
    // An order with no known nickname, such as [c], falls back to the default order.
    return if (validatedOrder.isEmpty()) defaultNetworksOrder else validatedOrder
  }

  var currentNetworksOrder = defaultNetworksOrder
    set(value) {
      field = validateNetworksOrder(value)
    }

  /**
   * Returns Nothing, so a factory can call it from a when branch that must yield a
   * NativeAdLoader.
   */
  fun throwNotSupported(configuration: SimpleAdsConfiguration): Nothing =
      throw IllegalArgumentException(
          "Network '${configuration.nickname}' with type=${configuration.adSdk} " +
              "isn't supported by this factory")
}
