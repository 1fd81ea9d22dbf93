/*
 * Finds an ExoPlayer inside an ad object, waits until it is playing or ready, mutes it, and
 * reports through a PlayerCallback the volume state from before muting together with the duration.
 * loadAd checks mute permission and whether ExoPlayer is on the classpath. fetchPlayer then polls
 * for the player with a DynamicPoller built from adConfig, polling on Dispatchers.Default and
 * delivering on Main. waitForPlayback reports at once or through a state listener.
 * releaseResources cancels the running job.
 */
package p.haeg.adapter

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import kotlinx.coroutines.Dispatchers

open class ExoPlayerWrapper(
    private val adConfig: ExoplayerConfig?,
    playerParams: PlayerConfig,
    private val objectType: AdCidType? = null
) : PlayerExtractor(playerParams), AudioPlayer {

    override fun loadAd(adObj: Any?, callback: PlayerCallback) {
        // When muting is not allowed or ExoPlayer is absent at runtime, nothing is looked up and
        // the callback is never invoked.
        if (!SdkReadiness.isMuteAllowed()) return
        if(!ClassChecker.isClassAvailable("com.google.android.exoplayer2.ExoPlayer")) return
        adObj?.let {
            fetchPlayer(adObj) { player ->
                waitForPlayback(player, callback)
            }
        }
    }

    private fun fetchPlayer(adObj: Any, onResult: (ExoPlayer?) -> Unit) {
        // Without a dynamic poller config no poll starts and onResult is never called;
        // delayMultiplayer is truncated into the retry count, so 2.7 gives 2 retries.
        adConfig?.exoplayerDynamicPoller?.let {
            DynamicPoller.create(
                dynamicPollerParams = DynamicPollerParams(
                    pollIntervalMs = it.initialDelayMS,
                    timeoutMs = it.timeoutMS,
                    retryCount = it.delayMultiplayer.toInt(),
                    coroutineScope = playerParams.coroutineScope,
                    pollerDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    configKey = playerParams.logTag
                ),
                content = {
                    AdObjectFactory.findObject(
                        objectType ?: playerParams.adCidType,
                        ExoPlayer::class.java,
                        adObj,
                        adConfig.exoplayer.md
                    )
                },
                callback = onResult
            )
        }
    }

    private fun waitForPlayback(player: ExoPlayer?, callback: PlayerCallback) {
        player?.let {
            // A player that is already playing is muted and reported right away; otherwise
            // reporting waits for a READY state.
            if (player.isPlaying) {
                reportVolume(player, callback)
            } else {
                if (!ClassChecker.isClassAvailable("com.google.android.exoplayer2.Player")) return
                try {
                    // The listener stays attached, so it reports on every change into STATE_READY,
                    // not only the first.
                    player.addListener(object : Player.Listener {
                        override fun onPlaybackStateChanged(playbackState: Int) {
                            super.onPlaybackStateChanged(playbackState)
                            if (playbackState == Player.STATE_READY) {
                                reportVolume(player, callback)
                            }
                        }
                    })
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                }
            }
        }
    }

    private fun reportVolume(player: ExoPlayer, callback: PlayerCallback) {
        val event = muteAndGetVolumeState(player)
        sendVolumeEvent(callback, event, player.duration)
    }

    private fun muteAndGetVolumeState(player: ExoPlayer): VolumeState {
        // A volume of exactly 0 is reported as Muted and left alone; any other volume, such as
        // 0.5, is set to 0 and reported as UnMuted.
        return if (player.volume == 0f) VolumeState.Muted
        else {
            player.volume = 0f
            VolumeState.UnMuted
        }
    }

    private fun sendVolumeEvent(callback: PlayerCallback, event: VolumeState, duration: Long) {
        // wasAbleToMute is always true here, even when reported from the READY transition.
        callback.onPlayerInfo(PlayerInfo(initialPlaybackState = event, wasAbleToMute = true, duration = duration))
    }

    override fun releaseResources() {
        cancelJob()
    }
}
