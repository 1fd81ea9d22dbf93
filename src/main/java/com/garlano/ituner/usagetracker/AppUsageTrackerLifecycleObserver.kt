/*
 * Splits app use into sessions from foreground and background events, keeping counters and
 * timestamps in seconds in the tracker module. ON_STOP records the exit time. ON_START compares
 * that time with now and, after a long enough gap, saves the finished session's start and end as
 * events and begins a new session.
 */
package com.garlano.ituner.usagetracker

import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabaseCorruptException
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.garlano.ituner.MyApplication
import com.garlano.ituner.utils.Utils
import com.garlano.mytuner.dataprovider.db.objects.AppUsageEvent
import java.util.Date

class AppUsageTrackerLifecycleObserver(
    private val trackerModule: AppUsageTrackerModule
) : LifecycleObserver {

    /**
     * The current count serves as the session id, so this must run before incrementSessionsCount.
     * Timestamps are in seconds, hence the multiplication by 1000 for Date. Constraint and
     * corruption errors are swallowed so that the new session still starts.
     */
    private fun saveLastSession() {
        val sessionId = trackerModule.sessionsCount
        val lastOpenTimestamp = trackerModule.sessionStartedTimestamp
        val lastCloseTimestamp = trackerModule.lastExitedAppTimestamp

        try {
            val daoSession = MyApplication.getInstance().daoSession
            AppUsageEvent.createSessionStartupEvent(daoSession, "$sessionId", Date(lastOpenTimestamp * 1000))
            AppUsageEvent.createSessionEndEvent(daoSession, "$sessionId", Date(lastCloseTimestamp * 1000))
        } catch (ignored: SQLiteConstraintException) {
        } catch (ignored: SQLiteDatabaseCorruptException) {
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnteredApp() {
        val lastCloseAppTimestamp = trackerModule.lastExitedAppTimestamp
        val now = Utils.getCurrentTimeInSeconds()

        // A new session starts after more than two hours away from the app
        if (now - lastCloseAppTimestamp > 7200L) {
            if (trackerModule.sessionsCount > 1) {
                saveLastSession()
            }

            trackerModule.incrementSessionsCount()

            trackerModule.sessionStartedTimestamp = now
            trackerModule.lastExitedAppTimestamp = 0
            trackerModule.sessionPlayTime = 0

            trackerModule.resetRaterSuccessfulPlayCount()
            trackerModule.resetRaterStreamError()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onExitedApp() {
        trackerModule.lastExitedAppTimestamp = Utils.getCurrentTimeInSeconds()
    }

}
