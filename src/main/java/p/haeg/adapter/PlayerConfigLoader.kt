/*
 * Looks up an adapter object by group and key and, when it is an AdConfigBase, takes its player
 * config for the given player group and key.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

abstract class PlayerConfigLoader(playerParams: PlayerConfig) {

    var playerConfig: RefPlayerConfigBase = RefPlayerConfigBase()

    init {
        try {
            val adapterObject = (
                AdapterManager.getInstance().getAdapterObject(
                    playerParams.adapterGroup,
                    playerParams.adapterKey
                ) as? AdConfigBase
                )
            // Any failed step keeps the default RefPlayerConfigBase, and exceptions are logged
            // rather than rethrown.
            adapterObject?.findPlayerConfig(playerParams.playerGroup, playerParams.playerKey)?.let { playerConfig = it }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }
}
