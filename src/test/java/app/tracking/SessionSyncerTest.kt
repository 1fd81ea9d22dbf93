/*
 * Checks SessionSyncer.needsRefresh against the time since the tracked session start, in epoch
 * seconds. The launch count is set to 3 and the tracker reset four hours back; the session start
 * is then moved to one hour and to three hours before now. One hour keeps the session and three
 * hours starts a new one, so the limit lies between them.
 */
package app.tracking

import android.content.Context
import app.application.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionSyncerTest {

    @Test
    fun aTwoHourGapStoresThePreviousSessionForTheUpload() {
        val app = BaseApplication.getInstance()
        val tracker = app.appUsageTracker
        val db = app.getDatabase()
        // Seconds, matching the second-based offsets passed to the tracker below.
        val now = System.currentTimeMillis() / 1000
        app.getSharedPreferences("app_usage", Context.MODE_PRIVATE).edit().putInt("launch_count", 3).commit()
        tracker.resetSession(now - 4 * 3600)

        // Away for one hour: the same session goes on.
        tracker.setSessionStart(now - 3600)
        assertFalse(SessionSyncer.needsRefresh(tracker))

        // Away for three hours: the previous session (its start and its end) is stored.
        tracker.setSessionStart(now - 3 * 3600)
        assertTrue(SessionSyncer.needsRefresh(tracker))
        val end = System.currentTimeMillis() + 5000
        // The records are written off the calling thread, so the count is polled for up to 5 s.
        // Afterwards the tracker's session start has been cleared to 0.
        while (db.sessionRecordDao.count() < 2 && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(2L, db.sessionRecordDao.count())
        assertEquals(0L, tracker.sessionStart)
    }
}
