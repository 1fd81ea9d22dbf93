/*
 * Restricts the fullscreen time limit to interstitials. getActiveOrNull decides whether the base
 * class's active view is kept and sets durationSeconds as it goes.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope

/**
 * Interstitial time limit: applies the configured limit when it is positive
 * and the configuration covers this ad network.
 */
class InterstitialLoadTask(
    eventBus: EventBus,
    coroutineScope: CoroutineScope,
    mediation: AdSdk,
    adNetwork: AdSdk,
    classNameList: List<String>
) : FullscreenAdTimeLimit(
    eventBus,
    coroutineScope,
    mediation,
    adNetwork,
    AdFormat.INTERSTITIAL,
    classNameList
) {
    override fun getActiveOrNull(): ResourceReleasable? {
        val adView = super.getActiveOrNull() ?: return null
        // The result is also null when isFcEnabled is false or when this network is listed in
        // usanSdksFc.
        if (!settings.isFcEnabled || isAdNetworkIn(settings.usanSdksFc)) return null
        val timeLimit = AdSdkManager.configuration?.interstitialTimeout?.takeIf { it > 0 } ?: return null
        val sdkList = AdSdkManager.configuration?.timeoutSdks
        if (sdkList.isNullOrEmpty() || adNetwork in sdkList) {
            // The larger value wins: a timeout of 5 with fcMaxTime 8 sets 8. Networks outside a
            // non-empty list keep the previous duration.
            val newDuration = maxOf(timeLimit, settings.fcMaxTime)
            durationSeconds = newDuration
        }
        return adView.takeIf { durationSeconds > 0 }
    }
}
