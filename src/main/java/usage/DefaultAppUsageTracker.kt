/*
 * Keeps the launch count, first-open data, session times and rating-prompt state in the private
 * "app_usage" preferences file. Creating a tracker increments the launch count, and sessionCount
 * and totalSessions both report that count, so every extra instance adds a launch. All writes use
 * apply(), so reads in the same process see them at once while the disk write finishes in the
 * background.
 */
package usage

import android.content.Context
import app.tracking.AppUsageTracker

/**
 * Usage counts kept in their own preferences file; each creation counts one launch.
 */
class DefaultAppUsageTracker(context: Context) : AppUsageTracker {
    private val preferences = context.getSharedPreferences("app_usage", Context.MODE_PRIVATE)

    init {
        // Reads the current count, which is 0 when the key is missing, and stores it plus one, so
        // the first launch stores 1.
        preferences.edit().putInt(KEY_LAUNCHES, getLaunchCount() + 1).apply()
    }

    override val sessionCount: Int get() = getLaunchCount()

    override fun getLaunchCount(): Int = preferences.getInt(KEY_LAUNCHES, 0)

    /**
     * Checks only that the key exists, so any stored timestamp, even 0, counts as tracked.
     */
    override fun isFirstOpenTracked(): Boolean = preferences.contains(KEY_FIRST_OPEN_TS)

    override fun setFirstOpen(timestamp: Long, versionName: String) {
        // Timestamp and version go in one edit, so they are stored together.
        preferences.edit().putLong(KEY_FIRST_OPEN_TS, timestamp).putString(KEY_FIRST_OPEN_VERSION, versionName).apply()
    }

    override val sessionStart: Long get() = preferences.getLong(KEY_SESSION_LAST_EXIT, 0L)

    override val installTime: Long get() = preferences.getLong(KEY_SESSION_BEGIN, 0L)

    override fun setSessionStart(time: Long) {
        preferences.edit().putLong(KEY_SESSION_LAST_EXIT, time).apply()
    }

    override fun resetSession(now: Long) {
        // Writes the begin time and zeroes the last-exit value in one edit; sessionStart then
        // reads 0 until setSessionStart writes again.
        preferences.edit().putLong(KEY_SESSION_BEGIN, now).putLong(KEY_SESSION_LAST_EXIT, 0L).apply()
    }

    override fun totalSessions(): Int = getLaunchCount()

    override fun lastPromptSession(): Int = preferences.getInt(KEY_RATER_LAST_PROMPT_SESSION, 0)

    override fun setLastPromptSession(session: Int) {
        preferences.edit().putInt(KEY_RATER_LAST_PROMPT_SESSION, session).apply()
    }

    override fun isRated(): Boolean = preferences.getBoolean(KEY_RATER_USED, false)

    override fun isDismissed(): Boolean = preferences.getBoolean(KEY_RATER_DISMISSED, false)

    override fun flush() {
        preferences.edit().putBoolean(KEY_RATER_USED, true).apply()
    }

    private companion object {
        const val KEY_LAUNCHES = "launch_count"
        const val KEY_FIRST_OPEN_TS = "first_open_timestamp"
        const val KEY_FIRST_OPEN_VERSION = "first_open_version"
        const val KEY_SESSION_BEGIN = "session_begin"
        const val KEY_SESSION_LAST_EXIT = "session_last_exit"
        const val KEY_RATER_LAST_PROMPT_SESSION = "rater_last_prompt_session"
        const val KEY_RATER_USED = "rater_used"
        const val KEY_RATER_DISMISSED = "rater_dismissed"
    }
}
