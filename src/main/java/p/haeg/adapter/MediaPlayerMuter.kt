/*
 * Mutes an android MediaPlayer found inside an ad object and reports a PlayerInfo to the callback.
 * startMuting extracts the player asynchronously. A player that is already playing is reported at
 * once; otherwise the report waits for the first video-rendering-start info event. When no
 * MediaPlayer is found, the superclass startMuting takes over, and releaseResources cancels the
 * extraction job.
 */
package p.haeg.adapter

import android.media.MediaPlayer

class MediaPlayerMuter(config: ExoplayerConfig?, playerParams: PlayerConfig) :
    BasePlayerMuter(config, playerParams, AdCidType.MYTARGET_REWARDED_JSON_EXOPLAYER) {
    override fun startMuting(
        source: Any?,
        callback: PlayerCallback,
    ) {
        if (!SdkReadiness.isMuteAllowed()) return
        val container = source ?: return
        extractAsync(MediaPlayer::class.java, container) { player ->
            if (player != null) {
                if (player.isPlaying) {
                    // Already playing, so duration is read now and reported without waiting for an
                    // info event.
                    muteAndReport(player, callback, player.duration)
                } else {
                    // The listener returns false so the event is not consumed, and it unregisters
                    // itself after the first rendering start so the report is sent once.
                    player.setOnInfoListener { mp, what, _ ->
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            muteAndReport(mp, callback, mp.duration)
                            player.setOnInfoListener(null)
                        }
                        false
                    }
                }

                // Volume is zeroed right away in both branches, so sound is off before rendering
                // starts; muteAndReport later sets it again.
                mute(player)
            } else {
                super.startMuting(container, callback)
            }
        }
    }

    private fun muteAndReport(
        player: MediaPlayer,
        callback: PlayerCallback,
        duration: Int,
    ) {
        mute(player)
        reportMuted(callback, duration)
    }

    private fun mute(player: MediaPlayer?) {
        // Any exception from setVolume is logged instead of escaping into the extraction callback.
        try {
            player?.setVolume(0f, 0f)
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    private fun reportMuted(
        callback: PlayerCallback,
        duration: Int,
    ) {
        // MediaPlayer.getDuration is in milliseconds; it is widened to Long for PlayerInfo.
        val playerInfo = PlayerInfo(VolumeState.Unknown, true, duration.toLong())
        callback.onPlayerInfo(playerInfo)
    }

    override fun releaseResources() {
        cancelJob()
    }
}
