/*
 * Calls blockFunction with the latest player data whenever the ad has been blocked for at least
 * one reason. Player-data and ad-blocked events only update two StateFlows. A combine collector
 * running in the player's coroutine scope reacts to them until stopCollecting cancels it.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdBlockReason
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn

class PlayerBlockerEventsCollector(
    private val eventBus: EventBus,
    private val playerParams: PlayerConfig,
    private val blockFunction: (Any?) -> Unit
) {
    private var collectorJob: Job? = null
    private val eventHandlers = mutableListOf<EventData<*>>()
    private val playerDataFlow = MutableStateFlow<Any?>(null)
    private val blockedReasonsFlow = MutableStateFlow<Array<AdBlockReason>?>(null)

    init {
        registerEventHandlers()
        // Handlers are subscribed first; StateFlows keep their latest value, so events that arrive
        // before the collector starts are still seen.
        startFlowCollector()
    }

    private fun registerEventHandlers() {
        eventHandlers += EventData(AdEventType.ON_AD_PLAYER_DATA_READY, ::onPlayerDataReady)

        eventHandlers += EventData(AdEventType.ON_AD_BLOCKED, ::onAdBlocked)

        eventBus.subscribeAll(eventHandlers)
    }

    private fun onPlayerDataReady(data: Any?) {
        playerDataFlow.value = data
    }

    private fun onAdBlocked(reasons: Array<AdBlockReason>) {
        blockedReasonsFlow.value = reasons
    }

    private fun startFlowCollector() {
        collectorJob = playerDataFlow
            .combine(blockedReasonsFlow) { data, reasons ->
                if (reasons?.isNotEmpty() == true) {
                    // Runs again on each later data change while reasons stay non-empty: a block
                    // with null data calls blockFunction(null), and data D arriving afterwards
                    // calls blockFunction(D).
                    blockFunction(data)
                }
                reasons
            }
            .launchIn(playerParams.coroutineScope)
    }

    fun stopCollecting() {
        collectorJob?.cancel()
        collectorJob = null
        eventBus.unsubscribeAll(eventHandlers)
        // Cleared only after unsubscribing, because unsubscribeAll receives this same list.
        eventHandlers.clear()
    }
}
