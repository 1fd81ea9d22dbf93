/*
 * One shared instance, reachable only through the private constructor, records each toggle's
 * outcome in PlayerState.isPlayRequested. Each call overwrites the previous value.
 */
package playback

import player.PlayerState

/** Notes whether the mini player's play/pause toggle started playback. */
class PlaybackTracker private constructor() {

    fun trackToggle(startedPlayback: Boolean) {
        PlayerState.setPlayRequested(startedPlayback)
    }

    companion object {
        val instance = PlaybackTracker()
    }
}
