/*
 * Mutes an ad's AudioTrack: loadAd starts an async search for one inside the ad, sets its volume
 * to 0 and reports a PlayerInfo; releaseResources cancels that search.
 */
package p.haeg.adapter

import android.media.AudioTrack

/**
 * Finds the AudioTrack behind an ad object, mutes it and reports the result to the callback.
 */
open class AudioTrackPlayer(playerParams: PlayerConfig) : PlayerExtractor(playerParams), AudioPlayer {

    override fun loadAd(ad: Any?, callback: PlayerCallback) {
        // If muting is not allowed or the ad is null, the method returns at once and the callback
        // is never called.
        if (!SdkReadiness.isMuteAllowed()) return
        val source = ad ?: return
        extractAsync(AudioTrack::class.java, source) { audioTrack ->
            audioTrack ?: return@extractAsync
            try {
                audioTrack.setVolume(0f)
                callback.onPlayerInfo(PlayerInfo(VolumeState.Unknown, true))
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        }
    }

    override fun releaseResources() {
        cancelJob()
    }
}
