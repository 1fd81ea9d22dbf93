/*
 * Wraps a Google Cast session for remote playback. connectionStates() gets the shared CastContext,
 * watches session events and reports them both as ConnectionState emissions and through an
 * optional ConnectionListener. On connect, attach() binds a status callback and a one-second
 * progress listener to the session's RemoteMediaClient; detach() unbinds them and clears the
 * session. Control calls act on whichever client is attached and do nothing while none is. The
 * preparing flag, set by prepare() and cleared by the status callback, turns the first playing or
 * paused status after a load into a single onPrepared() call.
 */
package cast

import android.content.Context
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import logging.Logger
import reactive.TaskRunner

class RemotePlaybackClient(private val context: Context) {
  companion object {
    /**
     * Outer retry handler: each error is delayed 5 seconds and then resubscribes the whole chain,
     * so errors after the context exists are retried again and again.
     */
    private val ErrorTimeoutMapper = { throwableObservable: Observable<Throwable> ->
      throwableObservable.delay(5L, TimeUnit.SECONDS)
    }

    /**
     * Per-attempt timeout for getting the context; CastInitRetry also stops retrying once 30
     * seconds have passed since its start time.
     */
    private const val CAST_INIT_TIMEOUT_SECONDS = 10L
    private const val PROGRESS_INTERVAL_MS = 1000L
  }

  class StreamInfo(val url: String, val title: String, val artist: String, val imageUrl: String)

  enum class ConnectionState { CONNECTING, DISCONNECTING, CONNECTED, NOT_CONNECTED }

  interface ConnectionListener {
    fun onConnecting()
    fun onDisconnected()
    fun onProgress(progress: Int, duration: Int)
    fun onCompletion()
    fun onPrepared()
    fun onSuccess() {}
  }

  /**
   * Set only by attach() and cleared by detach(); every getter and control reaches the media
   * client through it.
   */
  private var session: CastSession? = null
  /**
   * Stored even when no session is attached, so seekToDefaultPosition() can reload it later.
   */
  private var currentStream: StreamInfo? = null
  private var preparing = false

  private val remoteMediaClient: RemoteMediaClient? get() = session?.remoteMediaClient

  val isConnected: Boolean get() = session?.isConnected == true

  val isPlaying: Boolean get() = remoteMediaClient?.isPlaying == true

  /**
   * Position and duration fall back to 0 when no session or client is attached.
   */
  val currentPosition: Long get() = remoteMediaClient?.approximateStreamPosition ?: 0L

  val duration: Long get() = remoteMediaClient?.streamDuration ?: 0L

  private val progressListener = RemoteMediaClient.ProgressListener { progress, duration ->
    connectionListener?.onProgress(progress.toInt(), duration.toInt())
  }

  private val statusCallback = object : RemoteMediaClient.Callback() {
    override fun onStatusUpdated() {
      val status = remoteMediaClient?.mediaStatus ?: return
      Logger.debug("Cast status => ${getPlayerStateName(status)}")
      when (status.playerState) {
        // Only the first playing or paused status after prepare() reports onPrepared; later ones
        // pass through because the flag is cleared.
        MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.PLAYER_STATE_PAUSED -> if (preparing) {
          preparing = false
          connectionListener?.onPrepared()
        }
        // Idle with any reason other than finished gives no callback.
        MediaStatus.PLAYER_STATE_IDLE -> if (status.idleReason == MediaStatus.IDLE_REASON_FINISHED) {
          connectionListener?.onCompletion()
        }
      }
    }
  }

  /**
   * Connection changes of the cast session, once the cast context could be started; a failed start
   * is retried and emits nothing, so playback stays local.
   */
  fun connectionStates(): Observable<ConnectionState> = Observable
    .defer {
      // Errors from getting the shared context go to CastInitRetry, not to the outer retry
      // handler.
      TaskRunner.fromCallable<Any?> { CastContext.getSharedInstance(context) }
        .retryWhen { errors -> CastInitRetry(CAST_INIT_TIMEOUT_SECONDS, this, System.nanoTime()).invoke(errors.map { it }) }
    }
    .flatMap { castContext -> sessionStates(castContext as CastContext) }
    .retryWhen { errors -> ErrorTimeoutMapper(errors) }

  private fun sessionStates(castContext: CastContext): Observable<ConnectionState> = Observable.create { emitter ->
    val sessionManager = castContext.sessionManager
    val listener = object : SessionManagerListener<CastSession> {
      override fun onSessionStarting(session: CastSession) {
        connectionListener?.onConnecting()
        emitter.onNext(ConnectionState.CONNECTING)
      }

      override fun onSessionStarted(session: CastSession, sessionId: String) = connected(session)

      override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) = connected(session)

      override fun onSessionStartFailed(session: CastSession, error: Int) = disconnected()

      override fun onSessionResumeFailed(session: CastSession, error: Int) = disconnected()

      override fun onSessionEnding(session: CastSession) {
        emitter.onNext(ConnectionState.DISCONNECTING)
      }

      override fun onSessionEnded(session: CastSession, error: Int) = disconnected()

      override fun onSessionSuspended(session: CastSession, reason: Int) = disconnected()

      override fun onSessionResuming(session: CastSession, sessionId: String) {
        emitter.onNext(ConnectionState.CONNECTING)
      }

      private fun connected(session: CastSession) {
        attach(session)
        emitter.onNext(ConnectionState.CONNECTED)
      }

      private fun disconnected() {
        detach()
        connectionListener?.onDisconnected()
        emitter.onNext(ConnectionState.NOT_CONNECTED)
      }
    }
    sessionManager.addSessionManagerListener(listener, CastSession::class.java)
    // The listener reports only later changes, so a session that is already connected is attached
    // and announced here; with none, no first state is emitted.
    sessionManager.currentCastSession?.takeIf { it.isConnected }?.let {
      attach(it)
      emitter.onNext(ConnectionState.CONNECTED)
    }
    emitter.setCancellable {
      // Disposal can happen on any thread, so removing the listener is posted to the main thread.
      runOnMainThread(Runnable { sessionManager.removeSessionManagerListener(listener, CastSession::class.java) })
    }
  }

  private fun attach(castSession: CastSession) {
    // Detaching first removes the callbacks from any previously attached client before the session
    // is replaced.
    detach()
    session = castSession
    castSession.remoteMediaClient?.let {
      it.registerCallback(statusCallback)
      it.addProgressListener(progressListener, PROGRESS_INTERVAL_MS)
    }
  }

  private fun detach() {
    remoteMediaClient?.let {
      it.unregisterCallback(statusCallback)
      it.removeProgressListener(progressListener)
    }
    session = null
  }

  fun setConnectionListener(listener: ConnectionListener?) {
    connectionListener = listener
  }

  /**
   * Loads the stream on the cast device; a negative start position plays from the default (live)
   * position.
   */
  fun prepare(streamInfo: StreamInfo, playWhenReady: Boolean, startPosition: Long) {
    currentStream = streamInfo
    // Without an attached client, only the stream is remembered and nothing is loaded.
    val client = remoteMediaClient ?: return
    loading = true
    preparing = true
    // The stream is always loaded as live; the load result only clears the loading flag.
    client.load(toMediaInfo(streamInfo, isLive = true), toLoadOptions(playWhenReady, startPosition))
      .setResultCallback(LoadResultCallback())
  }

  fun play() {
    remoteMediaClient?.play()?.setResultCallback(PlaybackResultCallback())
  }

  fun pause() {
    remoteMediaClient?.pause()?.setResultCallback(PlaybackResultCallback())
  }

  fun seekTo(position: Long) {
    remoteMediaClient?.seek(position)?.setResultCallback(PlaybackResultCallback())
  }

  fun seekToDefaultPosition() {
    // Reloads the current stream with position -1, so no start position is set, and autoplay
    // follows whether the device is playing right now; does nothing if prepare() was never called.
    currentStream?.let { prepare(it, isPlaying, -1L) }
  }

  fun reset() {
    loading = false
    preparing = false
    remoteMediaClient?.stop()
  }

  fun release() {
    // reset() must run before detach(), because stop() needs the client that detach() drops by
    // clearing the session.
    reset()
    detach()
    connectionListener = null
  }

  private var castInitializing: Boolean = false
  private var loading: Boolean = false

  private var connectionListener: ConnectionListener? = null

  private inner class PlaybackResultCallback : ResultCallback<RemoteMediaClient.MediaChannelResult> {
    override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
      // Only a successful result is reported; a failed play, pause or seek gives no callback.
      if (result.status.isSuccess) {
        connectionListener?.onSuccess()
      }
    }
  }

  private inner class LoadResultCallback : ResultCallback<RemoteMediaClient.MediaChannelResult> {
    override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
      if (result.status.isSuccess) {
        loading = false
      }
    }
  }

  private class CastInitRetry(
    private val timeoutSeconds: Long,
    private val client: RemotePlaybackClient,
    private val startTimeNanos: Long
  ) : (TaskRunner) -> TaskRunner {
    /**
     * Each error is subject to the per-attempt timeout and is then mapped through retryOrContinue,
     * which decides whether it is passed on.
     */
    override fun invoke(objekt: TaskRunner): TaskRunner = objekt
      .timeout(timeoutSeconds, TimeUnit.SECONDS)
      .flatMap { retryOrContinue(client, startTimeNanos, it) }

    companion object {
      private fun retryOrContinue(client: RemotePlaybackClient, startTimeNanos: Long, source: Any?): TaskRunner {
        // Each error flips the flag, so results alternate: the first error (false to true) gets an
        // empty result, the second (true to false) gets its value back, the third gets empty
        // again.
        client.castInitializing = !client.castInitializing

        val initTime = System.nanoTime() - startTimeNanos
        val durationSeconds = TimeUnit.NANOSECONDS.toSeconds(initTime)
        // Under 30 seconds since startTimeNanos the flag chooses the result; after that the method
        // logs, clears the flag and returns empty.
        return if (durationSeconds < 30) {
          if (client.castInitializing) TaskRunner.empty() else TaskRunner.just(source)
        } else {
          Logger.error("Failed to initialize cast context")
          client.castInitializing = false
          TaskRunner.empty()
        }
      }
    }
  }
}
