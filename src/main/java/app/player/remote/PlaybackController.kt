/*
 * Callers set the listeners, hand over a PlaybackItem to play, then drive it with the transport
 * commands. Playback can move between LOCAL and REMOTE, and the position, duration and playing
 * state are read from the properties.
 */
package app.player.remote

import playerlisteners.MetadataListener
import playerlisteners.PlaybackEventListener
import playerlisteners.RemoteConnectionListener

/**
 * Plays one item on the local player or on a remote (cast) player, and reports player events,
 * stream titles and remote connection changes to its listeners.
 */
interface PlaybackController {

    var listener: PlaybackEventListener?
    var metadataListener: MetadataListener?
    var remoteConnectionListener: RemoteConnectionListener?

    val currentPosition: Long
    val duration: Long
    val isPlaying: Boolean

    fun clearLocal()
    fun setMode(status: Short)
    fun isCurrentPlayerReady(): Boolean
    fun isLocalPlayback(): Boolean
    fun playItem(itemToPlay: PlaybackItem)
    fun pause()
    fun play()
    fun switchPlaybackLocation(newLocation: PlaybackLocation)
    fun release()
    fun reset()
    fun seekTo(position: Long)
    fun seekToDefaultPosition()
    fun setVolume(volume: Float)
    fun stop()

    enum class PlaybackLocation { LOCAL, REMOTE }

    /**
     * Carries strings only: the stream URL plus an optional title, subtitle and extras.
     */
    class PlaybackItem(val url: String, val title: String?, val subtitle: String?, val extras: String?)
}
