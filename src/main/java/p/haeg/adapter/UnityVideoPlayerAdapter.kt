/*
 * Mutes a Unity Ads video found in an activity and reports its prior volume state and duration to
 * the callback. Nothing is reported if muting is not allowed, the Unity class is absent, the
 * feature is not an Activity, or no VideoPlayerView is found.
 */
package p.haeg.adapter

import android.app.Activity
import com.unity3d.services.ads.video.VideoPlayerView

class UnityVideoPlayerAdapter(playerParams: PlayerConfig) : PlayerConfigLoader(playerParams), AudioPlayer {
    override fun loadAd(feature: Any?, callback: PlayerCallback) {
        if (!SdkReadiness.isMuteAllowed() || !ClassChecker.isClassAvailable("com.unity3d.services.ads.video.VideoPlayerView")) return
        val activity = (feature as? Activity) ?: return

        val videoView = ViewFinder.findView(activity, arrayOf("com.unity3d.services.ads.video.VideoPlayerView")) as? VideoPlayerView
            ?: return
        sendVideoState(
            callback, muteAndGetVolumeState(videoView), videoView.duration.toLong()
        )
    }

    /**
     * Only a volume of exactly 0 counts as muted. Any other value, such as 0.5, is set to 0 and
     * reported as UnMuted.
     */
    private fun muteAndGetVolumeState(videoView: VideoPlayerView): VolumeState = if (videoView.volume == 0f) VolumeState.Muted
    else {
        videoView.volume = 0f
        VolumeState.UnMuted
    }

    /**
     * wasAbleToMute is always true, because this is reached only after a view was found.
     */
    private fun sendVideoState(callback: PlayerCallback, state: VolumeState, videoDuration: Long) {
        callback.onPlayerInfo(
            PlayerInfo(
                initialPlaybackState = state, wasAbleToMute = true, duration = videoDuration
            )
        )
    }


    override fun releaseResources() {}
}
