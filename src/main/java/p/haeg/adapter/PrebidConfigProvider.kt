/*
 * Forwards player and bidder config requests to the adapter registered for the mediator SDK and ad
 * format, falling back to newly built empty configs when none is found. The adapter is looked up
 * at construction and again only when refresh is called, so a registration made later is not seen
 * until then.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

internal class PrebidConfigProvider(val adNetworkParams: AdNetworkParams): AdConfigProvider {

    private var prebidConfig: AdConfigProvider? = null
    init {
        loadConfig()
    }

    fun refresh() {
       loadConfig()
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
         return prebidConfig?.getPlayerConfig(adDataType, playerConfigOwner) ?: RefPlayerConfigBase()
    }

    override fun getBidderConfig(): AdNetworkRemoteConfig {
        return prebidConfig?.getBidderConfig() ?: AdNetworkRemoteConfig()
    }

    fun loadConfig() {
        // A safe cast, so when the mediator's adapter is missing or not an
        // AdConfigProvider, the empty defaults are used instead.
        prebidConfig = AdapterManager.getInstance()
            .getAdapterObject(adNetworkParams.mediatorExtraData.mediatorSdk, adNetworkParams.mediatorExtraData.adFormat) as? AdConfigProvider
    }
}
