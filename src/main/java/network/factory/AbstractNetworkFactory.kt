/*
 * Base class for factories that map a network nickname to an interstitial adapter, sharing the
 * configuration list and a network order.
 */
package network.factory

import ads.InterstitialAdsConfiguration
import interstitial.InterstitialAdapter as InterstitialNetworkAdapter

abstract class AbstractNetworkFactory(
    val configurations: List<InterstitialAdsConfiguration>,
    private val defaultNetworksOrder: List<String>
) {

    /**
     * Starts as the default order, and the private setter means only this class can reassign it.
     */
    var networksOrder: List<String> = defaultNetworksOrder
        private set

    init {
        // Each default network is looked up in the configurations; the result is not used.
        defaultNetworksOrder.forEach { network ->
            configurations.any { it.nickname == network }
        }
    }

    /**
     * The return type is nullable here, but subclasses may narrow it to non-null.
     */
    abstract fun createAdapter(nickname: String): InterstitialNetworkAdapter?

    fun unsupportedConfiguration(configuration: InterstitialAdsConfiguration): Nothing =
        throw IllegalArgumentException("Network '${configuration.nickname}' with type=${configuration.adSdk} isn't supported by this factory")
}
