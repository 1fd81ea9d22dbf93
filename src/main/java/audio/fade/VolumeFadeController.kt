/*
 * Records volume changes as events in the application database on the IO dispatcher. Each
 * fadeToVolume call cancels the previously launched write job, merges into any change still
 * pending, and launches a new job that clears the pending change and writes it. Calls that arrive
 * before the prior job has started therefore collapse into a single event.
 */
package audio.fade

import app.playback.CrashReporter
import app.playback.PlaybackDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.application.BaseApplication
import app.events.EventStore

class VolumeFadeController(
    private val crashReporter: CrashReporter
) {

    /**
     * Change not yet written; fadeToVolume sets it, and the launched job clears it just before
     * writing.
     */
    private var volumeChange: VolumeChange? = null

    /**
     * Writes the change as a stored event rather than touching a player; any error goes to
     * crashReporter and is swallowed.
     */
    private fun setPlayerVolume(change: VolumeChange) {
        try {
            val database = (BaseApplication.getInstance()).database
            EventStore.addEvent(database, change.startDate, change.startVolume, change.endVolume)
        } catch (throwable: Throwable) {
            crashReporter.logError(throwable)
        }
    }

    private var logger: Job? = null

    /**
     * SupervisorJob keeps a failed or cancelled child from cancelling the scope, so later calls
     * can still launch jobs.
     */
    private val loggerScope = CoroutineScope(SupervisorJob() + PlaybackDispatchers.io())

    suspend fun fadeToVolume(volume: Float) {
        withContext(PlaybackDispatchers.io()) {
            logger?.cancel("Callback invoked")
            // A pending change keeps its start and only gets a new end volume
            val change = volumeChange?.copy(endVolume = volume) ?: VolumeChange.create(volume)
            volumeChange = change
            logger = loggerScope.launch {
                // A job cancelled before it started stops here, so only the merged change is
                // written: a pending 0.2→0.5 followed by a call with 0.8 writes one event,
                // 0.2→0.8.
                ensureActive()
                volumeChange = null
                setPlayerVolume(change)
            }
        }
    }
}
