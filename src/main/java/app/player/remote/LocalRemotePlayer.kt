/*
 * Plays one item on a local media player or an optional remote player, and moves it between them
 * as the remote connection changes. Connecting or disconnecting states snapshot the playing flag
 * and position. The following connected or not-connected state resets the current player, selects
 * the other one and restarts the last item from that snapshot. Both players report through one
 * shared event forwarder, and most commands go to whichever player is current.
 */
package app.player.remote

import io.reactivex.disposables.CompositeDisposable
import android.content.Context
import android.util.Log
import app.player.ExoMediaPlayer
import app.player.remote.PlaybackController.PlaybackLocation
import com.garlano.mytunercustomplayer.exoplayer.exceptions.UnsupportedStreamTypeException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import playback.MediaPlayer
import com.garlano.ituner.media.player.equalizer.AndroidEqualizer
import playerlisteners.MetadataListener
import playerlisteners.PlaybackEventListener
import playerlisteners.RemoteConnectionListener
import remoteplayback.Player
import remoteplayback.Player.PlayerState
import remoteplayer.RemotePlayer

internal class LocalRemotePlayer(private val context: Context, private val localPlayer: MediaPlayer, private val remotePlayer: Player?) : PlaybackController {

    private lateinit var playbackLocation: PlaybackLocation
    private lateinit var currentPlayer: MediaPlayer
    /**
     * Uninitialized until the first playItem, so switchPlaybackLocation checks it before
     * restarting anything.
     */
    private lateinit var currentItem: PlaybackController.PlaybackItem
    override var listener: PlaybackEventListener? = null
    /**
     * Setting a listener pushes the local stream title to it at once, so it need not wait for the
     * next title event; while remote, nothing is pushed.
     */
    override var metadataListener: MetadataListener? = null
        set(value) {
            field = value
            publishMetadata()
        }
    override var remoteConnectionListener: RemoteConnectionListener? = null
    // Playback state captured while the remote connection is changing, restored after the switch
    private var resumeAfterSwitch = false
    private val eventForwarder = PlayerEventForwarder()
    private var savedPosition = PlayerUtils.defaultPosition()
    private val subscriptions = CompositeDisposable()

    init {
        selectPlayer(PlaybackLocation.LOCAL)
        localPlayer.setEventListener(eventForwarder)
        localPlayer.setCallback(eventForwarder)
        remotePlayer?.setEventListener(eventForwarder)
        // Only the local player gets the forwarder as its callback; the remote player's callback
        // is set to null.
        remotePlayer?.setCallback(null)
        subscribeToRemoteState()
    }

    private fun onRemoteConnectionState(state: PlayerState) {
        when (state) {
            // The snapshot is read from the still-current player before it is reset. For example,
            // if it is playing at position 42000 when CONNECTING arrives, resumeAfterSwitch
            // becomes true and savedPosition 42000, and CONNECTED then restarts the stored item on
            // the remote player from 42000.
            PlayerState.CONNECTING, PlayerState.DISCONNECTING -> {
                resumeAfterSwitch = isPlaying
                savedPosition = currentPosition
            }
            PlayerState.CONNECTED -> {
                switchPlaybackLocation(PlaybackLocation.REMOTE)
                remoteConnectionListener?.onRemoteConnectionChanged(true, resumeAfterSwitch)
                // Cleared after the listener has seen the snapshot, so a later switch without a
                // new snapshot restarts with the resume flag off from the default position.
                resumeAfterSwitch = false
                savedPosition = PlayerUtils.defaultPosition()
            }
            PlayerState.NOT_CONNECTED -> {
                switchPlaybackLocation(PlaybackLocation.LOCAL)
                remoteConnectionListener?.onRemoteConnectionChanged(false, resumeAfterSwitch)
                resumeAfterSwitch = false
                savedPosition = PlayerUtils.defaultPosition()
            }
        }
    }

    /**
     * An error is treated as a disconnection and playback falls back to local. Because RxJava ends
     * a subscription on error, later remote state changes are no longer observed.
     */
    private fun onRemoteConnectionError(throwable: Throwable) {
        Log.e(PlayerUtils.logTag(), "Error while observing remote player connection", throwable)
        switchPlaybackLocation(PlaybackLocation.LOCAL)
        remoteConnectionListener?.onRemoteConnectionChanged(false, resumeAfterSwitch)
        resumeAfterSwitch = false
        savedPosition = PlayerUtils.defaultPosition()
    }

    /**
     * Both equalizer calls act on the local player, whatever the current location.
     */
    override fun clearLocal() {
        localPlayer.attachEqualizer()
    }

    override fun setMode(status: Short) {
        localPlayer.setEqualizerPreset(status)
    }

    override fun isCurrentPlayerReady(): Boolean {
        // Returns the inverse of the current player's buffering flag as stated by isBuffering.
        return !currentPlayer.isBuffering
    }

    override fun isLocalPlayback(): Boolean {
        return playbackLocation == PlaybackLocation.LOCAL
    }

    /**
     * The item is stored first so a later location switch can restart it; the current player is
     * then reset and started from the default position with playback on.
     */
    override fun playItem(itemToPlay: PlaybackController.PlaybackItem) {
        currentItem = itemToPlay

        currentPlayer.reset()
        currentPlayer.setStreamUrl(currentItem.url, currentItem.title, currentItem.subtitle, currentItem.extras)
        try {
            currentPlayer.startPlayback(true, PlayerUtils.defaultPosition())
        } catch (e: UnsupportedStreamTypeException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            listener?.onError("LOCAL", 777, e.errorCode)
        }
    }

    override val currentPosition: Long
        get() = currentPlayer.currentPosition

    override val duration: Long
        get() = currentPlayer.duration

    override val isPlaying: Boolean
        get() = currentPlayer.isPlaying

    /**
     * Without a remote player nothing is subscribed and playback stays local; the disposable is
     * kept so release can end the subscription.
     */
    private fun subscribeToRemoteState() {
        remotePlayer?.let { player ->
            val playerStateObservable = player.observeState()
            val disposable = playerStateObservable.subscribe({ this.onRemoteConnectionState(it) },
                    { this.onRemoteConnectionError(it) })
            subscriptions.add(disposable)
        }
    }

    override fun pause() {
        currentPlayer.pause()
    }

    override fun play() {
        currentPlayer.play()
    }

    private fun publishMetadata() {
        if (!isLocalPlayback()) {
            Log.d(PlayerUtils.logTag(), "Not using local player, abort subscription")
            return
        }

        val metadata = localPlayer.getStreamTitle()
        metadataListener?.onMetadataChanged(metadata)
    }

    /**
     * One instance serves both players, so listeners never need re-attaching on a switch. Being
     * inner, it reads the listener fields at event time, and it does not check which player raised
     * an event.
     */
    private inner class PlayerEventForwarder : MediaPlayer.Listener, MediaPlayer.Event {

        override fun onSeekComplete() {
            if (listener != null) {
                listener!!.onReady()
            }
        }

        override fun onError(playerTag: String, playerEvent: Int, status: Int) {
            if (listener != null) {
                listener!!.onError(playerTag, playerEvent, status)
            }
        }

        override fun onBufferingChanged(buffering: Boolean) {
            if (listener != null) {
                listener!!.onBufferingChanged(buffering)
            }
        }

        override fun onStreamTitleChanged(metadata: String) {
            if (metadataListener != null) {
                metadataListener!!.onMetadataChanged(metadata)
            }
        }

        /**
         * Reports the current player's playing flag, which need not belong to the player that
         * raised the event.
         */
        override fun onPlayStarted() {
            if (listener != null) {
                listener!!.onPlayingChanged(isPlaying)
            }
        }

        override fun onCompletion() {
            if (listener != null) {
                listener!!.onCompletion()
            }
        }

        override fun onPrepared() {
            if (listener != null) {
                listener!!.onPrepared()
            }
        }
    }

    private fun selectPlayer(playbackLocation: PlaybackLocation) {
        this.playbackLocation = playbackLocation
        // REMOTE requires a non-null remotePlayer, which create always supplies.
        currentPlayer = when (playbackLocation) {
            PlaybackLocation.REMOTE -> remotePlayer!!
            PlaybackLocation.LOCAL -> localPlayer
        }
    }

    /**
     * Resets the outgoing player before selecting the new one, then restarts the stored item, if
     * any, using resumeAfterSwitch and savedPosition. When called outside a connection change,
     * these usually hold their cleared values.
     */
    override fun switchPlaybackLocation(newLocation: PlaybackLocation) {
        FirebaseCrashlytics.getInstance().log("Changing LocalRemotePlayer  from=$playbackLocation  to=$newLocation")

        currentPlayer.reset()
        selectPlayer(newLocation)

        if (::currentItem.isInitialized) {
            currentPlayer.setStreamUrl(currentItem.url, currentItem.title, currentItem.subtitle, currentItem.extras)
            currentPlayer.startPlayback(resumeAfterSwitch, savedPosition)
        }
    }

    override fun release() {
        localPlayer.release()
        remotePlayer?.release()
        subscriptions.dispose()
    }

    override fun reset() {
        currentPlayer.reset()
    }

    override fun seekTo(position: Long) {
        currentPlayer.seekTo(position)
    }

    override fun seekToDefaultPosition() {
        currentPlayer.seekToDefaultPosition()
    }

    override fun setVolume(volume: Float) {
        currentPlayer.setVolume(volume)
    }

    override fun stop() {
        currentPlayer.reset()
    }

    /**
     * Builds the local player on an equalizer and always creates a remote player, so instances
     * made here can switch locations.
     */
    companion object Factory {
        fun create(context: Context): PlaybackController {
            val playerConfig = AndroidEqualizer()

            val exoPlayer = ExoMediaPlayer(context, playerConfig, true)

            val remotePlayer: Player?
            remotePlayer = RemotePlayer(context)

            return LocalRemotePlayer(context, exoPlayer, remotePlayer)
        }
    }
}
