package app.tracking

import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabaseCorruptException
import app.application.BaseApplication
import app.events.SessionWrapper
import app.settings.AppHelpers
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Metrics synchronization logic that syncs session data.
 *
 * This object encapsulates:
 * - Session refresh logic (based on 2-hour gaps)
 * - Database sync for initial and subsequent sessions
 *
 * Delegates all preference reads/writes to a caller-supplied [AppUsageTracker]
 * instance.
 */
object SessionSyncer {
  /**
   * Checks if session start time needs refresh and returns true if refreshed.
   *
   * When refreshed, the session is reset and the previous one is synced in the
   * background.
   */
  fun needsRefresh(trackerModule: AppUsageTracker): Boolean {
    val lastStart = trackerModule.sessionStart
    // Seconds, matching sessionStart and the 7200 threshold.
    val currentTime = AppHelpers.currentTimeSeconds()

    // More than two hours (in seconds) since the session start
    if ((currentTime - lastStart) > 7200L) {
      // Returns true at once; reset and sync finish later on an IO thread, so callers must not
      // expect reset values right after this returns.
      GlobalScope.launch(Dispatchers.IO) {
        // Values are read before resetSession overwrites them, so the previous session is what
        // gets synced.
        val count = trackerModule.getLaunchCount()
        val installTime = trackerModule.installTime
        val sessionStart = trackerModule.sessionStart
        trackerModule.resetSession(currentTime)
        // The count read before the reset; it must exceed one for the previous session to be
        // synced.
        if (count > 1) {
          syncSessionsInternal(count, installTime, sessionStart)
        }
      }
      return true
    }
    return false
  }

  /**
   * Refreshes the session start time asynchronously.
   *
   * Writes the current time to the tracker module on an IO thread so the caller
   * is never blocked.
   */
  fun refreshAsync(trackerModule: AppUsageTracker) {
    val currentTime = AppHelpers.currentTimeSeconds()
    // The time is taken before launching, so the stored start is the call time, not when the write
    // runs.
    GlobalScope.launch(Dispatchers.IO) {
      trackerModule.setSessionStart(currentTime)
    }
  }

  /**
   * Internal implementation of session sync.
   *
   * Syncs startup session and creates new session record.
   */
  private suspend fun syncSessionsInternal(count: Int, installTime: Long, sessionStart: Long): Unit =
    coroutineScope {
      try {
        val dbModule = BaseApplication.instance.database
        SessionWrapper.insertStartupSession(
          dbModule,
          count.toString(),
          Date(installTime * 1000)
        )
        SessionWrapper.insertSession(
          dbModule,
          count.toString(),
          Date(sessionStart * 1000)
        )
      } catch (e: SQLiteConstraintException) {
        // Ignore duplicate sessions
      } catch (e: SQLiteDatabaseCorruptException) {
        // Ignore corrupt database
      }
    }
}
