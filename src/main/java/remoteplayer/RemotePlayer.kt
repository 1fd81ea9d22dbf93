package remoteplayer

import android.content.Context
import cast.RemotePlaybackClient
import io.reactivex.Observable
import playback.MediaPlayer
import remoteplayback.Player

/*
    Player that hands playback over to a remote playback client.
 */
class RemotePlayer(val context: Context) : Player {
    /**
     * Every position, duration, playing-state and transport call below is delegated to this
     * client.
     */
    val client = RemotePlaybackClient(context)
    /**
     * Registered on the client only inside startPlayback, so no listener events are forwarded
     * before the first start.
     */
    val callbacks = ConnectionCallbacks()

    /**
     * These four values are only written by setStreamUrl and read by startPlayback.
     */
    var streamUrl: String? = null
    var metadataTitle: String? = null
    var metadataSubtitle: String? = null
    var metadataImageUrl: String? = null

    /**
     * Gets the events that ConnectionCallbacks forwards; while it is null, the safe calls below
     * drop every event.
     */
    private var listener: MediaPlayer.Listener? = null

    /**
     * Set to true just before prepare, and set back to false by onPrepared, onDisconnected or
     * reset.
     */
    private var buffering = false

    override fun getStreamTitle(): String = ""

    override fun getCurrentPosition(): Long = client.currentPosition

    override fun getDuration(): Long = client.duration

    override fun observeState(): Observable<Player.PlayerState> {
        // Each of the four client states maps to the player state of the same name; the when has
        // no else branch, so as an expression it compiles only if these cases cover every
        // ConnectionState.
        return client.connectionStates().map { it: RemotePlaybackClient.ConnectionState ->
            when (it) {
                RemotePlaybackClient.ConnectionState.CONNECTING -> Player.PlayerState.CONNECTING
                RemotePlaybackClient.ConnectionState.DISCONNECTING -> Player.PlayerState.DISCONNECTING
                RemotePlaybackClient.ConnectionState.CONNECTED -> Player.PlayerState.CONNECTED
                RemotePlaybackClient.ConnectionState.NOT_CONNECTED -> Player.PlayerState.NOT_CONNECTED
            }
        }
    }

    override fun isPlaying(): Boolean = client.isPlaying

    override fun setCallback(callback: MediaPlayer.Event?) {
        // SKIPPED
    }

    override fun setEventListener(listener: MediaPlayer.Listener?) {
        this.listener = listener
    }

    override fun isBuffering(): Boolean = buffering

    override fun startPlayback(playWhenReady: Boolean, startPosition: Long) {
        // All four fields must be set before preparing; setStreamUrl accepts null metadata, so a
        // null title, subtitle or image URL only fails here, and nothing reaches the client.
        val sUrl = streamUrl ?: throw NullPointerException("startPlayback() exception, " +
            "StreamUrl can't be null")
        val sTitle = metadataTitle ?: throw NullPointerException("startPlayback() exception, " +
            "MetadataTitle can't be null")
        val sSubtitle = metadataSubtitle ?: throw NullPointerException("startPlayback() exception, " +
            "MetadataSubtitle can't be null")
        val sImageUrl = metadataImageUrl ?: throw NullPointerException("startPlayback() exception, " +
            "MetadataImageUrl can't be null")
        val streamInfo = RemotePlaybackClient.StreamInfo(sUrl, sTitle, sSubtitle, sImageUrl)
        // Registered before prepare, so the callbacks are already in place when preparation
        // starts.
        client.setConnectionListener(callbacks)
        // Stays true until the client reports onPrepared or onDisconnected, or reset is called, so
        // isBuffering reports true in between.
        buffering = true
        client.prepare(streamInfo, playWhenReady, startPosition)
    }

    override fun setVolume(volume: Float) {
        // SKIPPED
    }

    /**
     * Only stores the values; nothing is sent to the client until startPlayback.
     */
    override fun setStreamUrl(streamUrl: String, metadataTitle: String?,
                             metadataSubtitle: String?, metadataImageUrl: String?) {
        this.streamUrl = streamUrl
        this.metadataTitle = metadataTitle
        this.metadataSubtitle = metadataSubtitle
        this.metadataImageUrl = metadataImageUrl
    }

    override fun release() {
        client.release()
    }

    override fun reset() {
        // Cleared here because, after a reset, onPrepared may never clear it.
        buffering = false
        client.reset()
    }

    override fun play() = client.play()

    override fun pause() = client.pause()

    override fun seekTo(position: Long) = client.seekTo(position)

    override fun seekToDefaultPosition() {
        client.seekToDefaultPosition()
    }

    // SKIPPED
    override fun attachEqualizer() {}

    // SKIPPED
    override fun setEqualizerPreset(seek: Short) {}

    /**
     * Declared inner so that it can write the player's buffering flag and read its current
     * listener.
     */
    inner class ConnectionCallbacks : RemotePlaybackClient.ConnectionListener {
        override fun onConnecting() {
            listener?.onConnecting()
        }

        override fun onDisconnected() {
            // Cleared before the listener is notified, so a listener that calls isBuffering during
            // the callback gets false.
            buffering = false
            listener?.onDisconnected()
        }

        override fun onProgress(progress: Int, duration: Int) {
            // The progress and duration Ints are passed on unchanged, with the fixed tag "REMOTE"
            // as the first argument.
            listener?.onProgress("REMOTE", progress, duration)
        }

        override fun onCompletion() {
            listener?.onCompletion()
        }

        override fun onPrepared() {
            // Cleared before the notification for the same reason as in onDisconnected.
            buffering = false
            listener?.onPrepared()
        }
    }
}
