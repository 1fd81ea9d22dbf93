/*
 * A one-to-one mapping: each state gets exactly one session code, and IDLE becomes STATE_NONE.
 * With no else branch, a new state will not compile until it is mapped here.
 */
package app.playback

import android.support.v4.media.session.PlaybackStateCompat

/**
 * Maps the presenter's playback state to the media session's state code.
 */
object PlaybackStateMapper {
    fun toStateCode(state: PlaybackState): Int = when (state) {
        PlaybackState.IDLE -> PlaybackStateCompat.STATE_NONE
        PlaybackState.CONNECTING -> PlaybackStateCompat.STATE_CONNECTING
        PlaybackState.PLAYING -> PlaybackStateCompat.STATE_PLAYING
        PlaybackState.PAUSED -> PlaybackStateCompat.STATE_PAUSED
        PlaybackState.STOPPED -> PlaybackStateCompat.STATE_STOPPED
        PlaybackState.ERROR -> PlaybackStateCompat.STATE_ERROR
    }
}
