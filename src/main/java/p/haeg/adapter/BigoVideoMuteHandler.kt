/*
 * Mutes a Bigo ad's video and reports the volume it had before. loadAd extracts a MediaView from
 * the ad object asynchronously and takes its VideoController. It mutes the controller if needed
 * and sends a PlayerInfo to the callback. releaseResources cancels the pending extraction job.
 */
package p.haeg.adapter

import sg.bigo.ads.api.MediaView
import sg.bigo.ads.api.VideoController

internal class BigoVideoMuteHandler(playerParams: PlayerConfig) : PlayerExtractor(playerParams), AudioPlayer {

    override fun loadAd(adObject: Any?, callback: PlayerCallback) {
        // Returns without ever calling the callback when muting is disallowed, MediaView is
        // absent, or there is no ad object.
        if (!isMuteSupported(adObject) || adObject == null) return

        extractAsync(MediaView::class.java, adObject) { mediaView ->
            if (ClassChecker.isClassAvailable("sg.bigo.ads.api.VideoController") && mediaView != null) {
                mediaView.videoController?.let { controller ->
                    handleController(controller, callback)
                }
            }
        }
    }

    override fun releaseResources() {
        cancelJob()
    }

    private fun isMuteSupported(adObject: Any?) = if (SdkReadiness.isMuteAllowed() && ClassChecker.isClassAvailable("sg.bigo.ads.api.MediaView")) {
        true
    } else {
        false
    }

    private fun handleController(controller: VideoController, callback: PlayerCallback) {
        val muted = toggleMute(controller)
        notifyPlaybackState(callback, muted)
    }

    /**
     * The result is the state before this call. An unmuted controller is muted and reported as
     * UnMuted. An already muted one is left alone and reported as Muted.
     */
    private fun toggleMute(controller: VideoController): VolumeState {
        return if (!controller.isMuted) {
            controller.mute(true)
            VolumeState.UnMuted
        } else {
            VolumeState.Muted
        }
    }

    private fun notifyPlaybackState(callback: PlayerCallback, playback: VolumeState) {
        // wasAbleToMute is true for both outcomes.
        val playerInfo = PlayerInfo(playback, true)
        callback.onPlayerInfo(playerInfo)
    }
}
