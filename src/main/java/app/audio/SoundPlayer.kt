/*
 * Playback takes a completion callback, while stopPlayback and release take none.
 */
package app.audio

/**
 * Plays the short "station unavailable" sound.
 */
interface SoundPlayer {
    fun stopPlayback()
    fun playUnavailableSound(onComplete: () -> Unit)
    fun release()
}
