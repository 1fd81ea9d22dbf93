/*
 * The callbacks a playback controller invokes on player events; none has a default body, so
 * implementers must handle all six.
 */
package playerlisteners

/**
 * Player events forwarded by the playback controller.
 */
interface PlaybackEventListener {
    fun onReady()
    fun onError(playerTag: String, playerEvent: Int, status: Int)
    fun onBufferingChanged(buffering: Boolean)
    fun onPlayingChanged(isPlaying: Boolean)
    fun onCompletion()
    fun onPrepared()
}
