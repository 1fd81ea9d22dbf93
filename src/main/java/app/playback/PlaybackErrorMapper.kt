/*
 * The when covers the whole enum with no else, so a new PlaybackError will not compile until it
 * gets a code here.
 */
package app.playback

import android.support.v4.media.session.PlaybackStateCompat

/**
 * Maps a playback error to the media session's error code.
 */
object PlaybackErrorMapper {
    fun toErrorCode(error: PlaybackError): Int = when (error) {
        // NONE still maps to a code, the unknown-error one, because every branch has to return an
        // Int.
        PlaybackError.NONE -> PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR
        PlaybackError.GEOLOCATION_INVALID -> PlaybackStateCompat.ERROR_CODE_NOT_AVAILABLE_IN_REGION
        PlaybackError.PLAYABLE_UNAVAIALBLE -> PlaybackStateCompat.ERROR_CODE_NOT_SUPPORTED
        PlaybackError.NETWORK_UNREACHABLE,
        PlaybackError.PLAYABLE_LOAD_ERROR -> PlaybackStateCompat.ERROR_CODE_APP_ERROR
    }
}
