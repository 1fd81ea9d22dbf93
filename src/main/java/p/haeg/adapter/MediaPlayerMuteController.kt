/*
 * Mutes the MediaPlayer behind an ad object and reports its duration to a PlayerCallback. loadAd
 * extracts the player asynchronously, and a found player is muted at once. Its callback fires
 * right away if it is already playing, or on the first rendered video frame. When no player is
 * found, the same config and callback go to an AudioTrackPlayer. releaseResources cancels the
 * extraction job.
 */
package p.haeg.adapter

import android.media.MediaPlayer
import com.appharbr.sdk.engine.AdSdk

class MediaPlayerMuteController(playerParams: PlayerConfig) : PlayerExtractor(playerParams), AudioPlayer {

    override fun loadAd(adObject: Any?, callback: PlayerCallback) {
        // Nothing happens, and the callback never fires, when muting is not allowed or the ad
        // object is null.
        if (!SdkReadiness.isMuteAllowed()) return
        if (adObject == null) return
        extractAsync(MediaPlayer::class.java, adObject) { mediaPlayer ->
            muteWhenReady(mediaPlayer, callback)
            // muteWhenReady ignores a null player, so the AudioTrackPlayer fallback is the only
            // work done in that case.
            if (mediaPlayer == null) {
                val audioTrackPlayer = AudioTrackPlayer(playerParams)
                audioTrackPlayer.loadAd(adObject, callback)
            }
        }
    }

    fun muteWhenReady(
        mediaPlayer: MediaPlayer?,
        callback: PlayerCallback
    ) {
        mediaPlayer?.let { mp ->
            if (mp.isPlaying && playerParams.adapterGroup != AdSdk.PANGLE) {
                muteAndScheduleCallback(mp, callback, mp.duration)
            } else {
                // Wait for the first rendered frame before reporting
                mp.setOnInfoListener { player, what, _ ->
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        muteAndScheduleCallback(player, callback, player.duration)
                        // The listener removes itself, so the callback fires at most once for that
                        // player.
                        mp.setOnInfoListener(null)
                    }
                    // Returning false tells MediaPlayer the info event was not handled here.
                    false
                }
            }
            // Muting now covers the time before the first frame, and the scheduled path mutes
            // again when it fires.
            setVolumeMuted(mp)
        }
    }

    fun muteAndScheduleCallback(
        mp: MediaPlayer, callback: PlayerCallback, duration: Int
    ) {
        setVolumeMuted(mp)
        notifyCallbackWithDuration(callback, duration)
    }

    fun setVolumeMuted(mp: MediaPlayer?) {
        // Exceptions from setVolume are logged and not rethrown, so the caller still goes on to
        // notify.
        try {
            mp?.setVolume(0f, 0f)
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    fun notifyCallbackWithDuration(
        callback: PlayerCallback, duration: Int
    ) {
        // wasAbleToMute is always true and the starting state Unknown; the Int millisecond
        // duration is widened to Long.
        callback.onPlayerInfo(
            PlayerInfo(
                initialPlaybackState = VolumeState.Unknown,
                wasAbleToMute = true,
                duration = duration.toLong()
            )
        )
    }

    override fun releaseResources() {
        cancelJob()
    }
}
