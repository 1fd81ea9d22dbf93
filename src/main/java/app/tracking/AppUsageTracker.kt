package app.tracking

/**
 * Counts the app's launches and remembers the first open.
 */
interface AppUsageTracker {
    val sessionCount: Int

    val usageCount: Int get() = sessionCount

    fun getLaunchCount(): Int

    fun isFirstOpenTracked(): Boolean

    fun setFirstOpen(timestamp: Long, versionName: String)
}
