package app.tooltip

import app.application.BaseApplication
import app.remoteconfig2.ConfigManager
import com.tordato.countryradios.screens.main.MainActivity
import tips.TipState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal object ActivityTips {

    /**
     * Check if a tip is eligible: it is enabled AND it may still be shown.
     */
    fun isTipEligible(activity: MainActivity, tip: TipState): Boolean {
        // Disabled tips are rejected before the preference store is read.
        if (!tip.isEnabled()) return false
        val target = tip.preferenceName()
        return TooltipHelper.hasPreference(activity, target)
    }

    /**
     * Get the current favorite count.
     */
    fun getFavoriteCount(): Int {
        return BaseApplication.getActiveInstance().appUsageTracker.favoriteCount()
    }

    fun showTip(activity: MainActivity, tip: TipState) {
        val target = tip.preferenceName()
        // Rechecked here because showTip can be called directly, not only after isTipEligible.
        if (!TooltipHelper.hasPreference(activity, target)) return

        when (val liveTip = tip.status()) {
            is TipState.TipStatusWithData -> {
                activity.showHomeMessage(tip.message(), liveTip, target)
            }
            TipState.TipStatusNone -> {
                activity.showFavoritesSnackbar(tip.message(), target)
            }
            TipState.TipStatusShown -> {
                activity.showPodcastsSnackbar(tip.message(), target)
            }
            TipState.TipStatusDismissed -> {
                activity.showSettingsSnackbar(tip.message(), target)
            }
            // Statuses with no matching surface show nothing, though the preference check above
            // still ran.
            TipState.TipStatusOther -> {}
        }
    }

    /**
     * Evaluates tips on a background dispatcher: finds the tip matching the favorite count
     * and checks eligibility. If eligible, shows it on the main thread.
     */
    suspend fun launchTips(activity: MainActivity, config: ConfigManager): Job {
        // coroutineScope suspends until both the background check and any main-thread show finish,
        // so the returned Job is already complete.
        return coroutineScope {
            launch(Dispatchers.Default) {
                val favoriteCount = getFavoriteCount()
                // The first tooltip whose id equals the current favorite count is picked; a count
                // no tooltip is keyed to shows nothing.
                val tip = config.getTooltips().firstOrNull { it.id() == favoriteCount }
                if (tip == null) return@launch
                if (!isTipEligible(activity, tip)) return@launch

                // Eligibility is evaluated off the main thread, but showing touches views, so it
                // is switched to the main dispatcher.
                launch(Dispatchers.Main) {
                    showTip(activity, tip)
                }
            }
        }
    }
}
