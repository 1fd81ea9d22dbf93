/*
 * Contract for a format's remote config: one lookup returns the player settings for an ad data
 * type and owner, and the other returns the bidder section.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

/**
 * A format config that gives the player config per ad data type and owner, and its Prebid part.
 */
interface AdConfigProvider {
    fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase

    fun getBidderConfig(): AdNetworkRemoteConfig
}
