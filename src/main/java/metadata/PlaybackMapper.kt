/*
 * Turns a nullable playback state into a playing flag. A null state, and paused, stopped or error
 * states, give false.
 */
package metadata

import android.support.v4.media.session.PlaybackStateCompat

/**
 * Reads the session's playback state as the screens and the notification show it.
 */
object PlaybackMapper {

    /** True while a stream plays or is on its way to playing (connecting, buffering). */
    @JvmStatic
    fun isPlaying(state: PlaybackStateCompat?): Boolean = when (state?.state) {
        PlaybackStateCompat.STATE_PLAYING,
        PlaybackStateCompat.STATE_BUFFERING,
        PlaybackStateCompat.STATE_CONNECTING -> true
        else -> false
    }
}
