package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Data class that holds all configuration parameters for Player instances
 */
data class PlayerParams (
    val adSdk : AdSdk,
    val adFormat: AdFormat,
    val adDataType: PlayerType = PlayerType.UNKNOWN,
    val coroutineScope: CoroutineScope,
    var reflectionId: AdCidType,
    val playerExtractorDispatcher: CoroutineDispatcher = Dispatchers.IO,
    val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main,
    val sharedPrefKeyForStats: String? = null,
    val playerConfigOwner : PlayerConfigOwner = PlayerConfigOwner.AD,
    val dynamicPollerParams: DynamicPollerParams? = null,
)
