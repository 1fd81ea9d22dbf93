/*
 * Mutes the ExoPlayer that extractAsync finds inside an ad view and passes the volume state the
 * player had before muting, with its duration, to a PlayerCallback. A playing player is reported
 * at once. Otherwise a Player.Listener reports it on STATE_READY. Both paths go through
 * reportVolumeAndDuration, which mutes first and then delivers one PlayerInfo.
 */
package p.haeg.adapter

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

class AdConfigHolder constructor(
    playerParams: PlayerConfig
) : PlayerExtractor(playerParams), AudioPlayer {

    /**
     * Finds the ExoPlayer of the ad, mutes it and reports its volume state and duration.
     * When the player is not playing yet, the report waits until the player is ready.
     */
    override fun loadAd(adView: Any?, callback: PlayerCallback) {
        // The caller gets no PlayerInfo when this gate fails. The same holds for a null adView or
        // a null extracted player.
        if (!SdkReadiness.isMuteAllowed() || !ClassChecker.isClassAvailable("com.google.android.exoplayer2.ExoPlayer")) {
            return
        }

        if (adView != null) {
            extractAsync(ExoPlayer::class.java, adView) { exoPlayer ->
                exoPlayer?.let { player ->
                    when (player.isPlaying) {
                        true -> {
                            reportVolumeAndDuration(player, callback)
                        }

                        else -> {
                            // Player.Listener is nested in Player, so that class is checked
                            // separately before the listener is built.
                            if (!ClassChecker.isClassAvailable("com.google.android.exoplayer2.Player")) {
                                return@extractAsync
                            }
                            try {
                                player.addListener(object : Player.Listener {
                                    override fun onPlaybackStateChanged(playbackState: Int) {
                                        super.onPlaybackStateChanged(playbackState)
                                        if (playbackState == Player.STATE_READY) {
                                            reportVolumeAndDuration(player, callback)
                                        }
                                    }
                                })
                            } catch (exception: Exception) {
                                ErrorLogger.log(exception)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun reportVolumeAndDuration(exoPlayer: ExoPlayer, playerCallback: PlayerCallback) {
        val volumeState = muteAndGetVolumeState(exoPlayer)
        deliverVolumeEvent(
            playerCallback, volumeState, exoPlayer.duration
        )
    }

    /**
     * The comparison is exact. A volume of 0.0f gives Muted and is left alone, while 0.6f is set
     * to 0.0f and gives UnMuted.
     */
    private fun muteAndGetVolumeState(exoPlayer: ExoPlayer): VolumeState = when (exoPlayer.volume) {
        0.0f -> VolumeState.Muted
        else -> {
            exoPlayer.volume = 0.0f
            VolumeState.UnMuted
        }
    }

    private fun deliverVolumeEvent(
        playerCallback: PlayerCallback,
        volumeState: VolumeState,
        duration: Long
    ) {
        playerCallback.onPlayerInfo(
            PlayerInfo(
                volumeState, true, duration
            )
        )
    }

    override fun releaseResources() {
        cancelJob()
    }
}
