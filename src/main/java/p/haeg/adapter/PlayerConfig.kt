package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

/**
 * What a player lookup needs: the adapter (sdk, format) and player config (data type, owner) to
 * read, the scope and dispatchers to run on, and optional poller params for a late player.
 */
data class PlayerConfig(
    val adapterGroup: AdSdk,
    val adapterKey: AdFormat,
    val playerGroup: AdDataType,
    val coroutineScope: CoroutineScope,
    val adCidType: AdCidType,
    val extractorContext: CoroutineContext,
    val dispatcher: CoroutineContext,
    val logTag: String?,
    val playerKey: PlayerConfigOwner,
    val pollerParams: DynamicPollerParams? = null,
)
