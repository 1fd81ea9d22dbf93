/*
 * Base for factories that build native ad loaders from network configurations. It also keeps an
 * ordered list of network nicknames. Assigning networksOrder keeps only names that match a
 * configuration, in the given order, and falls back to the defaults when nothing is left.
 * Subclasses map a nickname to a loader and call throwUnsupported for ad SDKs they can't serve.
 */
package app.network.factory

import app.ads.nativead.NativeAdLoader

abstract class NativeAdsFactory(
    protected val configurations: List<ads.SimpleAdsConfiguration>,
    private val defaultNetworksOrder: List<String>,
) {

    abstract fun createAdapter(nickname: String): NativeAdLoader

    /**
     * The Nothing return type lets a subclass use this call as a branch of a when expression.
     */
    protected fun throwUnsupported(configuration: ads.SimpleAdsConfiguration): Nothing {
        throw IllegalArgumentException(
            "Network '${configuration.nickname}' with type=${configuration.adSdk} isn't supported by this factory"
        )
    }

    init {
        defaultNetworksOrder.forEach { network ->
            if (configurations.isNullOrEmpty())
                return@forEach

            for (simpleAdsConfiguration in configurations) {
                if (simpleAdsConfiguration.nickname == network)
                    break
            }
        }
    }

    /**
     * The initializer skips the setter, so the defaults are never filtered.
     */
    var networksOrder: List<String> = defaultNetworksOrder
        set(value) {
            field = filterNetworks(value)
        }

    private fun filterNetworks(networksOrder: List<String>): List<String> {
        if (networksOrder.isNullOrEmpty())
            return defaultNetworksOrder

        val filteredNetworksOrder = mutableListOf<String>()
        networksOrder.forEach { network ->
            if (configurations.isNullOrEmpty())
                return@forEach

            for (simpleAdsConfiguration in configurations) {
                if (simpleAdsConfiguration.nickname == network) {
                    filteredNetworksOrder.add(network)
                    break
                }
            }
        }

        // With nicknames a and b configured, [b, x, a] gives [b, a], and [x] gives the defaults.
        return if (filteredNetworksOrder.isEmpty())
            defaultNetworksOrder
        else filteredNetworksOrder
    }
}
