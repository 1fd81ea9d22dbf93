package ads.factory

import ads.BannerAdsConfiguration
import app.ads.BannerAd

@Suppress("PropertyName")
abstract class NetworkFactory(
    val configurations: List<BannerAdsConfiguration>,
    val defaultNetworksOrder: List<String>
) {
    init {
        /**
         * Looks up every network nickname of the order in the configuration;
         * the outcome is not enforced
         */
        defaultNetworksOrder.forEach { nickname ->
            configurations.any { it.nickname == nickname }
        }
    }

    /**
     * Starts as the default order and can be reassigned afterwards; the constructor lists are
     * never changed by this class.
     */
    var networksOrder = defaultNetworksOrder

    abstract fun createNetwork(nickname: String) : BannerAd

    /**
     * Declared Nothing so it can sit as a branch of an exhaustive when that must yield a network.
     */
    fun throwUnsupported(configuration: BannerAdsConfiguration): Nothing {
        throw IllegalArgumentException("Network '${configuration.nickname}' " +
            "with type=${configuration.adSdk} isn't supported by this factory")
    }
}
