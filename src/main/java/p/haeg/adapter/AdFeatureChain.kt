/*
 * Assembles the per-ad features for one ad format at construction: an abnormal-ad flow, a
 * player-muter wrapper and, for interstitial or rewarded only, a full-screen time limit. Each is
 * added only when its factory returns an active instance. Releasable features are subscribed to
 * the event bus once all are collected, and releaseFeatures unsubscribes and releases them,
 * leaving the chain empty.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.features.abnormalads.AbNormalAdFlow

class AdFeatureChain(val params: FeaturesParams) {

    /**
     * Owned by this chain; emptied by releaseFeatures.
     */
    private val features = mutableListOf<ResourceReleasable>()

    init {
        (AbNormalAdFlow(params.adFormat)).create()?.let { features.add(it) }
        PlayerMuterEventsWrapper(
            params.coroutineScope,
            params.eventBus,
            params.playerMuter,
        ).getActiveWrapper()?.let { features.add(it) }
        // Only full-screen formats get a time limit feature
        val timeLimit: FullscreenAdTimeLimit? = when (params.adFormat) {
            // Interstitial gets a load task; its constructor takes no ad unit id, unlike the
            // rewarded one.
            AdFormat.INTERSTITIAL -> InterstitialLoadTask(
                params.eventBus,
                params.coroutineScope,
                params.mediationSdk,
                params.adSdk,
                params.displayActivityClassNameList
            )
            AdFormat.REWARDED -> RewardedAdTimeLimit(
                params.eventBus,
                params.coroutineScope,
                params.mediationSdk,
                params.adSdk,
                params.displayActivityClassNameList,
                params.adUnitId
            )
            else -> null
        }
        // The time limit joins the list only when getActiveOrNull() returns an instance.
        timeLimit?.getActiveOrNull()?.let { features.add(it) }

        // Runs last, because only features already in the list get subscribed.
        registerEvents()
    }

    /**
     * Returns null and does nothing when no time limit feature is present.
     */
    fun startFlow() = getActiveFeature()?.checkAndForceClose()

    private fun getActiveFeature() =
        features.filterIsInstance<FullscreenAdTimeLimit>().getOrNull(0)


    /** The display activities the time limit watches from now on. */
    fun updateDisplayActivityClassNames(classNames: List<String>) {
        // Replaces the watched list; a no-op when no time limit feature exists.
        getActiveFeature()?.classNameList = classNames
    }

    fun hasActiveFeature() =
        getActiveFeature() != null


    fun releaseFeatures() {
        // Unsubscribes each Releasable before releasing it; afterwards hasActiveFeature() is false
        // and startFlow() does nothing.
        features.forEach {
            (it as? Releasable)?.let { feature -> params.eventBus.unsubscribeAll(feature.eventsData) }
            it.releaseResources()
        }
        features.clear()
    }

    private fun registerEvents() {
        features.forEach {
            (it as? Releasable)?.let { feature ->
                feature.fillEventsData().also { params.eventBus.subscribeAll(feature.eventsData) }
            }
        }
    }

}
