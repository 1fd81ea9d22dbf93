/*
 * The errors the presenter can report. PlaybackErrorMapper turns each one into a session error
 * code.
 */
package app.playback

/**
 * Why a playable could not be played; NONE when nothing went wrong.
 */
enum class PlaybackError {
    NONE,
    GEOLOCATION_INVALID,
    PLAYABLE_UNAVAIALBLE,
    NETWORK_UNREACHABLE,
    PLAYABLE_LOAD_ERROR,
}
