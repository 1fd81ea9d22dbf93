/*
 * The states the presenter moves through. PlaybackStateMapper gives each one its session code.
 */
package app.playback

/**
 * Playback state of the media service as the presenter publishes it.
 */
enum class PlaybackState {
    IDLE,
    CONNECTING,
    PLAYING,
    PAUSED,
    STOPPED,
    ERROR,
}
