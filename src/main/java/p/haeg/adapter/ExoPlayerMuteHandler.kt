/*
 * Mutes an ExoPlayer found inside an ad's player object and reports the volume state through
 * PlayerCallback. loadAd stops early unless muting is allowed, the player is non-null and
 * ExoPlayer is on the classpath, then extracts the ExoPlayer asynchronously. A playing player is
 * muted and reported at once; otherwise a listener mutes and reports when playback reaches the
 * ready state. releaseResources cancels the pending extraction job.
 */
package p.haeg.adapter

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

internal class ExoPlayerMuteHandler(playerParams: PlayerConfig) : PlayerExtractor(playerParams), AudioPlayer {

    companion object {}

    override fun loadAd(player: Any?, callback: PlayerCallback) {
        if(!SdkReadiness.isMuteAllowed()) { return}

        if (player == null) return

        if (!ClassChecker.isClassAvailable("com.google.android.exoplayer2.ExoPlayer")) return

        extractAsync(ExoPlayer::class.java, player) { exoPlayer ->
            exoPlayer?.let {
                val playerCallback = callback

                // A player that is not yet playing is muted here too, but its state is reported
                // only from the listener below.
                muteAndGetState(it).apply { if (it.isPlaying) {
                        sendVolumeEvent(playerCallback, this, it.duration)
                    }
                    else {
                        // Leaves the extraction callback without adding a listener when the Player
                        // interface is missing.
                        if (!ClassChecker.isClassAvailable("com.google.android.exoplayer2.Player")) return@extractAsync

                        try {
                            it.addListener(object : Player.Listener {
                                override fun onPlaybackStateChanged(state: Int) {
                                    super.onPlaybackStateChanged(state)
                                    // 3 is Player.STATE_READY
                                    if (state == 3) {
                                        // Fires on every change into the ready state, so a player
                                        // that becomes ready again reports again.
                                        muteAndNotify(it, playerCallback)
                                    }
                                }
                            })
                        } catch (e: Exception) {
                            ErrorLogger.log(e)
                        }
                    }
                }
            }
        }
    }

    private fun muteAndNotify(exoPlayer: ExoPlayer, callback: PlayerCallback) {
        sendVolumeEvent(callback, muteAndGetState(exoPlayer), exoPlayer.duration)
    }

    /**
     * Returns the state before muting: an already silent player gives Muted, an audible one is set
     * to zero and gives UnMuted.
     */
    private fun muteAndGetState(exoPlayer: ExoPlayer): VolumeState = if (exoPlayer.volume == 0f) VolumeState.Muted else {
            exoPlayer.setVolume(0.0f)
            VolumeState.UnMuted
        }

    private fun sendVolumeEvent(callback: PlayerCallback, volumeState: VolumeState, duration: Long) {
        // The second PlayerInfo argument is always true here.
        callback.onPlayerInfo(PlayerInfo(volumeState, true, duration))
    }

    override fun releaseResources() {
        cancelJob()
    }
}
