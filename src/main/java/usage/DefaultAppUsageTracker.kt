package usage

import android.content.Context
import app.tracking.AppUsageTracker

/**
 * Usage counts kept in their own preferences file; each creation counts one launch.
 */
class DefaultAppUsageTracker(context: Context) : AppUsageTracker {
    private val preferences = context.getSharedPreferences("app_usage", Context.MODE_PRIVATE)

    init {
        preferences.edit().putInt(KEY_LAUNCHES, getLaunchCount() + 1).apply()
    }

    override val sessionCount: Int get() = getLaunchCount()

    override fun getLaunchCount(): Int = preferences.getInt(KEY_LAUNCHES, 0)

    override fun isFirstOpenTracked(): Boolean = preferences.contains(KEY_FIRST_OPEN_TS)

    override fun setFirstOpen(timestamp: Long, versionName: String) {
        preferences.edit().putLong(KEY_FIRST_OPEN_TS, timestamp).putString(KEY_FIRST_OPEN_VERSION, versionName).apply()
    }

    private companion object {
        const val KEY_LAUNCHES = "launch_count"
        const val KEY_FIRST_OPEN_TS = "first_open_timestamp"
        const val KEY_FIRST_OPEN_VERSION = "first_open_version"
    }
}
