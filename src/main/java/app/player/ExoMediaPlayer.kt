/*
 * Wraps an ExoPlayer as a MediaPlayer: the player is built once in the constructor, startPlayback
 * loads the stored URL through createMediaSource, and a nested Player.Listener turns ExoPlayer
 * callbacks into calls on the registered Listener and Event. A shared preparing flag, set before a
 * load or a default-position seek, makes the next READY report onPrepared once and keeps seek
 * discontinuities from reporting onSeekComplete meanwhile. The equalizer is attached whenever the
 * audio session id changes. setStreamUrl must come before startPlayback, and release clears the
 * nested listener's owner so late callbacks do nothing.
 */
package app.player

import android.annotation.SuppressLint
import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.garlano.ituner.media.player.equalizer.BaseEqualizer
import logging.Logger
import playback.MediaPlayer

@SuppressLint("UnsafeOptInUsageError")
@UnstableApi
class ExoMediaPlayer(private val context: Context, private val equalizer: BaseEqualizer, disableVideo: Boolean) : MediaPlayer {
  private lateinit var exoPlayer: ExoPlayer
  private lateinit var playerListener: PlayerEventListener

  private var streamUrl: String? = null
  private var preparing = false
  private var detached = false

  private var eventListener: MediaPlayer.Listener? = null
  private var callback: MediaPlayer.Event? = null
  private var streamTitle = ""

  init {
    createPlayer(disableVideo)
  }

  override fun setStreamUrl(
    streamUrl: String,
    station: String?,
    collection: String?,
    queuePlayer: String?
  ) {
    this.streamUrl = streamUrl
  }

  override fun setEventListener(listener: MediaPlayer.Listener?) {
    eventListener = listener
  }

  override fun startPlayback(playWhenReady: Boolean, startMs: Long) {
    clearStreamTitle()
    attachListener()
    // Set before prepare so that the first READY after this load is reported as onPrepared rather
    // than just as the end of buffering.
    preparing = true
    // Throws NullPointerException when setStreamUrl was never called; the false argument keeps no
    // earlier position, so the new source starts from its default unless seekTo below moves it.
    exoPlayer.setMediaSources(listOf(createMediaSource(streamUrl!!)), false)
    exoPlayer.prepare()
    // A negative start means no explicit position, so -1 seeks to the default position, while 5000
    // starts five seconds in.
    when {
      startMs < 0 -> exoPlayer.seekToDefaultPosition()
      else -> exoPlayer.seekTo(startMs)
    }
    exoPlayer.playWhenReady = playWhenReady
  }

  override fun setCallback(callback: MediaPlayer.Event?) {
    this.callback = callback
  }

  override fun attachEqualizer() {
    val sessionId = exoPlayer.audioSessionId
    // A session id of 0 means no audio session exists yet, so the equalizer is not attached here;
    // the player reports its session id once it has one, and the equalizer is attached then.
    if (sessionId != 0) {
      equalizer.init(sessionId)
    }
  }

  override fun setEqualizerPreset(preset: Short) {
    equalizer.changePreset(preset)
  }

  override fun getCurrentPosition(): Long = exoPlayer.currentPosition

  override fun getDuration(): Long = exoPlayer.duration

  override fun isPlaying(): Boolean {
    // Counts as playing only while playback is requested and the state is BUFFERING or READY, so a
    // paused READY player returns false and a player rebuffering while it wants to play returns
    // true.
    if (!exoPlayer.playWhenReady) return false
    val playbackState = exoPlayer.playbackState
    return playbackState != Player.STATE_IDLE && (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_READY)
  }

  override fun isBuffering(): Boolean = exoPlayer.playbackState == Player.STATE_BUFFERING

  override fun pause() {
    exoPlayer.playWhenReady = false
  }

  override fun play() {
    exoPlayer.playWhenReady = true
  }

  /**
   * Leaves the player reusable: the media is cleared and playerListener is removed, and the next
   * startPlayback adds it back, while the equalizer listener stays attached.
   */
  override fun reset() {
    exoPlayer.stop()
    exoPlayer.clearMediaItems()
    exoPlayer.playWhenReady = false
    clearStreamTitle()
    removeListener()
  }

  override fun release() {
    // Callbacks are cut off before the equalizer and player are released, so nothing released
    // reports back through eventListener or callback; the instance must not be used afterwards.
    detachListener()
    clearListeners()
    equalizer.release()
    exoPlayer.release()
  }

  override fun getStreamTitle(): String = streamTitle

  override fun setVolume(volume: Float) {
    exoPlayer.volume = volume
  }

  override fun seekTo(positionMs: Long) {
    exoPlayer.seekTo(positionMs)
  }

  override fun seekToDefaultPosition() {
    // Marks the seek as a re-preparation, so the resulting READY fires onPrepared again and the
    // seek discontinuity is not reported as onSeekComplete.
    preparing = true
    exoPlayer.seekToDefaultPosition()
  }

  private fun createPlayer(disableVideo: Boolean) {
    val trackSelectionFactory = AdaptiveTrackSelection.Factory()
    val trackSelector = DefaultTrackSelector(context, trackSelectionFactory)
    // WAKE_MODE_NETWORK keeps the CPU and Wi-Fi awake during playback, which network streams need
    // with the screen off.
    exoPlayer = ExoPlayer.Builder(context)
        .setTrackSelector(trackSelector)
        .setWakeMode(C.WAKE_MODE_NETWORK)
        .build()
    if (disableVideo) {
      configureRenderers(trackSelector)
    }
    exoPlayer.playWhenReady = false
    playerListener = PlayerEventListener(this)
    // This listener is separate from playerListener and is never removed, so the equalizer is
    // reattached on each session id change even after reset.
    exoPlayer.addListener(object : Player.Listener {
      override fun onAudioSessionIdChanged(audioSessionId: Int) = attachEqualizer()
    })
  }

  private fun attachListener() {
    exoPlayer.addListener(playerListener)
  }

  private fun detachListener() {
    exoPlayer.removeListener(playerListener)
    playerListener.clearOwner()
    detached = true
  }

  // Disables every video renderer
  private fun configureRenderers(trackSelector: DefaultTrackSelector) {
    val parameters = trackSelector.buildUponParameters()
    // Each renderer index whose type is video is disabled, and audio and text renderers are left
    // alone; the parameters are applied in one setParameters call.
    for (index in 0 until exoPlayer.rendererCount) {
      if (exoPlayer.getRendererType(index) == C.TRACK_TYPE_VIDEO) {
        parameters.setRendererDisabled(index, true)
      }
    }
    trackSelector.setParameters(parameters)
  }

  private fun clearListeners() {
    eventListener = null
    callback = null
  }

  private fun clearStreamTitle() {
    streamTitle = ""
  }

  private fun removeListener() {
    exoPlayer.removeListener(playerListener)
    clearStreamTitle()
  }

  /**
   * Holds its owner nullably so clearOwner can sever it; every handler returns early or uses safe
   * calls once the owner is null.
   */
  private class PlayerEventListener(private var player: ExoMediaPlayer?) : Player.Listener {

    override fun onPlayerError(error: PlaybackException) {
      val errorCode = error.errorCode
      val name = error.errorCodeName
      Logger.logger.error("onPlayerError() => $name")
      // Reports the ExoPlayer error code with the literal source "LOCAL" and 0 as the third
      // argument.
      player?.eventListener?.onError("LOCAL", errorCode, 0)
    }

    override fun onPositionDiscontinuity(
      oldPosition: Player.PositionInfo,
      newPosition: Player.PositionInfo,
      reason: Int
    ) {
      val owner = player ?: return
      // Only user seeks are handled; other discontinuity reasons are ignored.
      when (reason) {
        Player.DISCONTINUITY_REASON_SEEK -> {
          Logger.logger.debug("onSeekProcessed() isPreparing => ${owner.preparing}")
          if (!owner.preparing) {
            owner.eventListener?.onSeekComplete()
          }
        }
      }
    }

    fun clearOwner() {
      player = null
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
      val owner = player ?: return
      val playbackState = owner.exoPlayer.playbackState
      if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST && playbackState == Player.STATE_READY) {
        owner.eventListener?.onPlayStarted()
      }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
      Logger.logger.debug("onPlaybackStateChanged() => $playbackState")
      val owner = player ?: return

      // Clears the stream title on any state other than BUFFERING or READY, which are IDLE and
      // ENDED, so a stopped or finished stream shows no stale title.
      when (playbackState) {
        Player.STATE_BUFFERING,
        Player.STATE_READY -> {
        }

        else -> owner.clearStreamTitle()
      }

      // For a fresh load the sequence BUFFERING then READY gives onBufferingChanged(true), then
      // onPrepared and onBufferingChanged(false); a later rebuffer produces only the two buffering
      // calls, since preparing is already false.
      when (playbackState) {
        Player.STATE_IDLE -> owner.preparing = false
        Player.STATE_BUFFERING -> owner.eventListener?.onBufferingChanged(true)
        Player.STATE_READY -> {
          if (owner.preparing) {
            owner.preparing = false
            owner.eventListener?.onPrepared()
          }
          owner.eventListener?.onBufferingChanged(false)
        }

        Player.STATE_ENDED -> {
          owner.preparing = false
          owner.eventListener?.onCompletion()
        }

        else -> {
        }
      }
    }

    /**
     * The callback is notified on every metadata event, with an empty string when no usable ICY
     * title was found.
     */
    override fun onMetadata(metadata: Metadata) {
      val owner = player ?: return
      val title = parseTitle(metadata)
      owner.streamTitle = title
      owner.callback?.onStreamTitleChanged(title)
    }
  }
}
