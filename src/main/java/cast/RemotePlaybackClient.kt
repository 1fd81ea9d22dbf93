package cast

import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import java.util.concurrent.TimeUnit
import logging.Logger2 as Logger
import reactive.Observable
import reactive.TaskRunner

class RemotePlaybackClient {
  companion object {
    /**
     * Holds back each error by five seconds before it is resubscribed.
     */
    private val ErrorTimeoutMapper = { throwableObservable: Observable<Throwable> ->
      throwableObservable.delay(5L, TimeUnit.SECONDS)
    }
  }

  private var castInitializing: Boolean = false
  private var loading: Boolean = false

  private var connectionListener: ConnectionListener? = null

  private inner class PlaybackResultCallback : ResultCallback<RemoteMediaClient.MediaChannelResult> {
    override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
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
     * Each error passes through the timeout before the retry decision is made.
     */
    override fun invoke(objekt: TaskRunner): TaskRunner = objekt
      .timeout(timeoutSeconds, TimeUnit.SECONDS)
      .flatMap { retryOrContinue(client, startTimeNanos, it) }

    companion object {
      private fun retryOrContinue(client: RemotePlaybackClient, startTimeNanos: Long, source: Any?): TaskRunner {
        // Flips on every error emission, so alternate errors are swallowed and the rest
        // re-emitted, until 30 seconds have passed.
        client.castInitializing = !client.castInitializing

        val initTime = System.nanoTime() - startTimeNanos
        val durationSeconds = TimeUnit.NANOSECONDS.toSeconds(initTime)
        // Whole seconds since start; a 29.9 s elapsed time truncates to 29 and still retries.
        return if (durationSeconds < 30) {
          if (client.castInitializing) TaskRunner.empty() else TaskRunner.just(source)
        } else {
          Logger.error("Failed to initialize cast context")
          // Reset so the next retry cycle starts from the non-initializing state.
          client.castInitializing = false
          TaskRunner.empty()
        }
      }
    }
  }
}
