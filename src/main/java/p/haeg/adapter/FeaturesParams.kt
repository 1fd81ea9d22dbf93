/*
 * Bundles the event bus, coroutine scope, network and mediation SDKs, ad format, activity names,
 * unit ID and optional muter.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope

data class FeaturesParams(
    val eventBus: EventBus,
    val coroutineScope: CoroutineScope,
    val adSdk: AdSdk,
    val displayActivityClassNameList: List<String>,
    val adFormat: AdFormat,
    val mediationSdk: AdSdk,
    val adUnitId: String?,
    val playerMuter: AudioPlayer? = null
)
