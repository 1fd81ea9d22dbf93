/*
 * Closes a Prebid interstitial dialog when a forced close is published on the event bus. It does
 * this by calling AdBaseDialog's private handleCloseClick through reflection on the main thread.
 * It subscribes on construction, and unregisterListener removes the subscription.
 */
package p.haeg.adapter

import android.app.Dialog
import java.lang.reflect.Method
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.prebid.mobile.rendering.interstitial.AdBaseDialog

class PrebidDialogForceCloseHandler(
    private val adNetworkParams: AdNetworkParams
) {
    init {
        adNetworkParams.eventBus.subscribe(AdEventType.AFTER_AD_FORCE_CLOSED, this::beforeAdForceClosed)
    }

    private fun beforeAdForceClosed(dialog: Dialog?) {
        if (dialog == null) return

        try {
            val method: Method = AdBaseDialog::class.java.getDeclaredMethod("handleCloseClick")
            method.isAccessible = true
            adNetworkParams.scope.launch(Dispatchers.Main) {
                method.invoke(dialog)
            }
        } catch (e: Exception) {
        }
    }

    fun unregisterListener() {
        adNetworkParams.eventBus.unsubscribe(AdEventType.AFTER_AD_FORCE_CLOSED, this::beforeAdForceClosed)
    }
}
