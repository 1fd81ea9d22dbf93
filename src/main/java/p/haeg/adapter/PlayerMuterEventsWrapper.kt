/*
 * Connects the ad event bus to an AudioPlayer. fillEventsData registers handlers for the
 * player-data-ready and params-ready events, and the player's callback posts the duration back to
 * the bus. When the player reports that it had to mute, the ad context and the player info are
 * paired through two StateFlows and sent as an ad report request on the IO dispatcher.
 * releaseResources cancels that collection, releases the player and drops the handlers.
 */
package p.haeg.adapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.withContext

class PlayerMuterEventsWrapper(
    private val coroutineScope: CoroutineScope,
    val eventBus: EventBus,
    private val player: AudioPlayer?,
) : ResourceReleasable, Releasable {
    override val eventsData = mutableListOf<EventData<*>>()
    private var juggler: Job? = null
    private val paramsFlow = MutableStateFlow<AdContext?>(null)
    private val playerInfoFlow = MutableStateFlow<PlayerInfo?>(null)

    /**
     * Returns null when AdSdkManager.isReady is true or no player was given; otherwise returns
     * this wrapper.
     */
    fun getActiveWrapper(): ResourceReleasable? {
        if (AdSdkManager.isReady) return null
        return player?.let { this }
    }

    private fun onPlayerDataReady(adObject: Any?) {
        player?.loadAd(
            adObject,
            object : PlayerCallback {
                override fun onPlayerInfo(playerInfo: PlayerInfo) {
                    eventBus.post(
                        AdEventType.ON_PLAYER_DURATION_READY,
                        playerInfo.duration,
                    )
                    // Only an ad that was playing with sound leads to a report. The params may
                    // already be waiting in paramsFlow from ON_PARAMS_READY.
                    if (playerInfo.initialPlaybackState == VolumeState.UnMuted) {
                        collectDataFromFlows()
                        playerInfoFlow.value = playerInfo
                    }
                }
            },
        )
    }

    private fun collectDataFromFlows() {
        juggler =
            combine(paramsFlow, playerInfoFlow) { params, playerInfo ->
                if (params != null && playerInfo != null) {
                    playerInfo.videoUrl?.let {
                        // A file URL, or a string with no scheme, keeps the params' own videoUrl;
                        // an https URL, for example, replaces it.
                        if (it.isNotFileUri()) {
                            params.videoUrl = it
                        }
                    }
                    withContext(Dispatchers.IO) {
                        registerEndPoint(AdReportRequest(params))
                        // Cancelling the withContext scope right after registering ends this
                        // collection, so one report is sent per started collection.
                        cancel()
                    }
                    playerInfo
                } else {
                    null
                }
            }.launchIn(coroutineScope)
    }

    private fun String.isNotFileUri(): Boolean {
        val uri = Uri.parse(this)
        val scheme = uri?.scheme
        return scheme != null && scheme != "file"
    }

    private fun onParamsReady(params: AdContext) {
        paramsFlow.value = params
    }

    override fun fillEventsData() {
        eventsData.add(EventData(AdEventType.ON_AD_PLAYER_DATA_READY, ::onPlayerDataReady))
        eventsData.add(EventData(AdEventType.ON_PARAMS_READY, ::onParamsReady))
    }

    override fun releaseResources() {
        juggler?.cancel()
        juggler = null
        player?.releaseResources()
        // Clearing the list drops the registered handlers, so fillEventsData must run again before
        // the wrapper is reused.
        eventsData.clear()
    }
}
