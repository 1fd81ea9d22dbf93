/*
 * Finds the ad activity, then looks inside it for player data, and posts each result on the event
 * bus. startPollers uses the given activity directly or, when none is given, starts a
 * DynamicPoller that keeps asking ActivitySupplier for the current activity. Once an activity
 * arrives, onActivityDisplayed hands an AdActivity to metaDataBridge, posts
 * ON_AD_ACTIVITY_DISPLAYED and starts a second poller. That poller searches the activity for a
 * TextureView.SurfaceTextureListener and posts ON_AD_PLAYER_DATA_READY for any non-null result.
 */
package p.haeg.adapter

import android.app.Activity
import android.view.TextureView
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.android.gms.ads.AdActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Waits for the AdMob/GAM ad activity and, once it is displayed,
 * polls it for the ad player data.
 */
class GamPollerHandler(
    private var activityDynamicPoller: RefDynamicPollerConfigAdNetworksDetails,
    private var exoplayerPollerConfig: RefDynamicPollerConfigAdNetworksDetails?,
    private val genericConfig: RefGenericConfigAdNetworksDetails?,
    private val coroutineScope: CoroutineScope,
    private val eventBus: EventBus,
    private val metaDataBridge: AdWrapper2,
) {

    // ── Public API ───────────────────────────────────────────────────
    fun startPollers(
        currentActivity: Activity?,
        activityPollerPrefKey: String,
        exoplayerPollerPrefKey: String,
    ) {
        if (currentActivity != null) {
            this.onActivityDisplayed(currentActivity, activityPollerPrefKey)
        } else {
            this.startActivityPoller(activityPollerPrefKey, exoplayerPollerPrefKey)
        }
    }

    // ── Private lifecycle ──

    private fun startActivityPoller(
        activityPollerPrefKey: String,
        exoplayerPollerPrefKey: String,
    ) {
        DynamicPoller.create(
            DynamicPollerParams(
                activityDynamicPoller.timeoutMS,
                activityDynamicPoller.initialDelayMS,
                activityDynamicPoller.delayMultiplayer.toInt(),
                coroutineScope,
                Dispatchers.Default,
                Dispatchers.Main,
                activityPollerPrefKey,
                "Admob_GAM Activity",
            ),
            content = ActivitySupplier,
            callback = { activity: Activity? ->
                activity?.let {
                    // When the poll gives a null activity, nothing happens here: no event is
                    // posted and no player poller starts.
                    this.onActivityDisplayed(it, exoplayerPollerPrefKey)
                }
            },
        )
    }

    private fun onActivityDisplayed(
        activity: Activity,
        exoplayerPollerPrefKey: String,
    ) {
        // Only an AdActivity goes to metaDataBridge, but any other activity still gets the event
        // and the player poller.
        if (activity is AdActivity) {
            metaDataBridge.showAd(activity)
        }
        eventBus.post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
        this.startExoplayerPoller(activity, exoplayerPollerPrefKey)
    }

    private fun startExoplayerPoller(
        activity: Activity?,
        exoplayerPollerPrefKey: String,
    ) {
        // The player poller starts only when both configs are present and SdkReadiness allows
        // muting. Otherwise the method returns quietly, after the activity event has already been
        // posted.
        val poller = exoplayerPollerConfig ?: return
        val generic = genericConfig ?: return
        if (!SdkReadiness.isMuteAllowed()) return
        DynamicPoller.create(
            DynamicPollerParams(
                poller.timeoutMS,
                poller.initialDelayMS,
                poller.delayMultiplayer.toInt(),
                coroutineScope,
                Dispatchers.Default,
                Dispatchers.Main,
                exoplayerPollerPrefKey,
                "Admob_GAM Exoplayer",
            ),
            content = { this.createPlayer(activity) },
            callback = { data: Any? ->
                data?.let { eventBus.post(AdEventType.ON_AD_PLAYER_DATA_READY, it) }
            },
        )
    }

    /**
     * Returns null when genericConfig is missing or when the lookup throws. The exception is
     * logged, and the poller callback posts nothing for a null result.
     */
    private fun createPlayer(activity: Activity?): Any? =
        try {
            genericConfig?.let {
                AdObjectFactory.findObject(TextureView.SurfaceTextureListener::class.java, activity, it.md)
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
            null
        }
}
