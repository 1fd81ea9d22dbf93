package p.haeg.adapter

import android.app.Activity
import android.app.Dialog
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Holds weak references to the displayed ad so a timer can force-close it after durationSeconds,
 * and registers its handlers through fillEventsData().
 */
abstract class FullscreenAdTimeLimit(
    val eventBus: EventBus,
    val coroutineScope: CoroutineScope,
    val mediation: AdSdk,
    val adNetwork: AdSdk,
    val adFormat: AdFormat,
    var classNameList: List<String>
) : ResourceReleasable, Releasable {

    /** Time limit in seconds; nothing is scheduled while it is not positive. */
    @Volatile
    var durationSeconds : Long = 0L

    var activityRef: WeakReference<Activity>? = null
    var dialogRef: WeakReference<Dialog>? = null
    var timeLimitJob: Job? = null

    override val eventsData: MutableList<EventData<*>> = mutableListOf()

    val settings : AdConfigStore = AHConfig.blockListConfig

    /**
     * Returns null when isNotEnforced() holds, so callers skip this instance for that state.
     */
    open fun getActiveOrNull(): ResourceReleasable? {
        if (isNotEnforced()) return null
        return this
    }

    fun isAdNetworkIn(networks: List<AdSdk>?): Boolean = networks?.contains(adNetwork) ?: false

    //region Time-Limit lifecycle handlers
    open fun onAdDisplayActivity(data: Activity?) {
        // A null argument keeps the previous reference but still restarts the timer.
        data?.let { activityRef = WeakReference(it) }
        start()
    }

    open fun onAdDisplayDialog(data: Dialog?) {
        data?.let { dialogRef = WeakReference(it) }
        start()
    }

    // Ad interaction events.
    fun onAdClosed(data: Any?) {
        cancelTimeLimit()
    }

    fun onAdBlocked(reasons: Array<AdBlockReason>) {
        cancelTimeLimit()
    }

    fun handleActivityName(activityName: String?) = Unit

    /** Requests a force close of the tracked dialog or, when its class is listed in [classNameList], of the tracked activity. */
    fun checkAndForceClose() {
        // A tracked dialog takes priority; the activity path runs only when no dialog is still
        // referenced.
        val markedDialog = dialogRef?.get()
        if (markedDialog != null) {
            // A dialog that is no longer showing needs no close, so nothing is posted.
            if (!markedDialog.isShowing) return
            eventBus.postAndNotify(AdEventType.BEFORE_AD_FORCE_CLOSED, markedDialog) {
                performDialogForceClose()
            }
            return
        }

        // With no listed classes no activity can qualify for a force close.
        if (classNameList.isEmpty()) return

        val markedActivity = activityRef?.get()
        // A tracked activity whose class is not listed is dropped, so the current activity from
        // ActivityHolder is checked next.
        if (markedActivity != null &&
            !classNameList.contains(markedActivity.javaClass.name)
        ) {
            activityRef?.clear()
            handleActivityName(markedActivity.javaClass.name)
        }

        val target = activityRef?.get() ?: ActivityHolder.getCurrentActivity() ?: return
        if (!classNameList.contains(target.javaClass.name)) {
            handleActivityName(target.javaClass.name)
            return
        }

        // The close itself runs as the post callback, after BEFORE_AD_FORCE_CLOSED is delivered.
        eventBus.postAndNotify(AdEventType.BEFORE_AD_FORCE_CLOSED, target) {
            onTimeLimitExceeded(WeakReference(target))
        }
    }

    fun onTimeLimitExceeded(activityRefExceeded: WeakReference<Activity>) {
        // Finishes and reports only when the activity is still held by the reference; like the
        // dialog's hide(), finish() runs on the main thread.
        coroutineScope.launch(Dispatchers.Main) {
            activityRefExceeded.get()?.apply {
                finish()
                eventBus.post(AdEventType.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, durationSeconds)
                eventBus.post(AdEventType.AFTER_AD_FORCE_CLOSED, this)
            }
        }
    }

    //region Helper Methods
    /** True when the time limit does not apply to this ad format. */
    private fun isNotEnforced(): Boolean {
        val configuration = AdSdkManager.configuration
        return configuration == null || AdSdkManager.isReady || timeLimitSeconds(configuration) <= 0
    }

    /** The publisher's time limit for this ad's format, in seconds. */
    private fun timeLimitSeconds(configuration: AHSdkConfiguration): Long = when (adFormat) {
        AdFormat.INTERSTITIAL -> configuration.interstitialTimeout
        AdFormat.REWARDED -> configuration.rewardedTimeout
        else -> 0L
    }

    /** Hides the tracked dialog and reports force-close / exceeded duration. */
    private fun performDialogForceClose() {
        // Dialog.hide() must run on the main thread, while the timer coroutine may run on another
        // dispatcher.
        coroutineScope.launch(Dispatchers.Main) {
            dialogRef?.get()?.apply {
                hide()
                eventBus.post(AdEventType.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, durationSeconds)
                eventBus.post(AdEventType.AFTER_AD_FORCE_CLOSED, this)
            }
        }
    }

    /** Schedules timeout enforcement after activity or dialog display. */
    private fun start() {
        // Each display restarts the timer, so a second display event replaces rather than stacks a
        // pending job.
        if (durationSeconds > 0) {
            cancelTimeLimit()
            timeLimitJob = coroutineScope.launch {
                // For example, durationSeconds = 5 waits 5000 ms.
                delay(TimeUnit.SECONDS.toMillis(durationSeconds))
                // Skips the close if the job was cancelled while the delay was ending.
                if (isActive) {
                    checkAndForceClose()
                }
            }
        }
    }

    /** Clears any pending enforcement job (idempotent). */
    private fun cancelTimeLimit() {
        timeLimitJob?.cancel()
        timeLimitJob = null
    }
    //endregion Helper Methods

    //region Resource Management
    override fun fillEventsData() {
        eventsData.add(EventData(AdEventType.ON_AD_ACTIVITY_DISPLAYED, ::onAdDisplayActivity))
        eventsData.add(EventData(AdEventType.ON_AD_DIALOG_DISPLAYED, ::onAdDisplayDialog))
        eventsData.add(EventData(AdEventType.ON_AD_CLOSED, ::onAdClosed))
        eventsData.add(EventData(AdEventType.ON_AD_BLOCKED, ::onAdBlocked))
    }
    
    override fun releaseResources() {
        cancelTimeLimit()
        // Resetting to zero keeps later display events from scheduling a new timer.
        durationSeconds = 0L
        eventsData.clear()
        activityRef?.clear()
        dialogRef?.clear()
        timeLimitJob?.cancel()
        timeLimitJob = null
    }
    //endregion Resource Management
}
