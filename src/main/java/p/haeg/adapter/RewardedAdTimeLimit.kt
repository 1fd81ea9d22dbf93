/*
 * Extends the fullscreen time limit for rewarded ads. After the base handling, each display
 * through an activity or a dialog is also reported to the rewarded display listener on the main
 * dispatcher. The report carries this network and the placement, or an empty string when there is
 * none. getActiveOrNull returns the base resource only when FCR is enabled and this network is not
 * in usanSdksFcr, and it may first raise durationSeconds from a remote rewarded timeout.
 */
package p.haeg.adapter

import android.app.Activity
import android.app.Dialog
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class RewardedAdTimeLimit(
    eventBus: EventBus,
    coroutineScope: CoroutineScope,
    mediation: AdSdk,
    adNetwork: AdSdk,
    classNameList: List<String>,
    private val placement: String?
) : FullscreenAdTimeLimit(eventBus, coroutineScope, mediation, adNetwork, AdFormat.REWARDED, classNameList) {
    override fun onAdDisplayActivity(activity: Activity?) {
        super.onAdDisplayActivity(activity)
        activity?.let {
            // The listener is read when the coroutine runs, so a listener removed before then is
            // simply not called.
            coroutineScope.launch(Dispatchers.Main) {
                AdSdkManager.rewardedDisplayListener?.onRewardedAdDisplayedByActivity(it, adNetwork, placement ?: "")
            }
        }
    }

    override fun onAdDisplayDialog(dialog: Dialog?) {
        super.onAdDisplayDialog(dialog)
        dialog?.let {
        coroutineScope.launch(Dispatchers.Main) {
            AdSdkManager.rewardedDisplayListener?.onRewardedAdDisplayedByDialog(dialog, adNetwork, placement ?: "")
        }
        }
    }

    override fun getActiveOrNull(): ResourceReleasable? {
        val baseResource = super.getActiveOrNull() ?: return null

        if (settings.isFcrEnabled && !isAdNetworkIn(settings.usanSdksFcr)) {
            // Apply remote config override if present


                AdSdkManager.configuration?.rewardedTimeout?.takeIf { it >0 }
                    ?.let { timeout ->
                        // The override applies when no target SDKs are configured or this network is one of them
                        val sdks = AdSdkManager.configuration?.timeoutSdks
                        if (sdks == null || sdks.isEmpty() || sdks.contains(adNetwork)) {
                            // The override is raised to the configured minimum, fcrMaxTime, so it
                            // never drops below that setting.
                            durationSeconds = maxOf(timeout, settings.fcrMaxTime)
                        }
                    }

            // With a listener set, the base resource is returned whatever the duration. Without
            // one, durationSeconds must be above zero. For example, no listener and a
            // durationSeconds of 0 give null.
            val active = baseResource.takeIf {  AdSdkManager.rewardedDisplayListener != null } ?: if (durationSeconds > 0) baseResource else null
            return active
        }
        return null
    }



}
