package app.tracking

/**
 * Counts the app's launches, remembers the first open and what the rate-the-app prompt has done.
 */
interface AppUsageTracker {
    val sessionCount: Int

    val usageCount: Int get() = sessionCount

    fun getLaunchCount(): Int

    fun isFirstOpenTracked(): Boolean

    fun setFirstOpen(timestamp: Long, versionName: String)

    /** The number of the current session. */
    fun totalSessions(): Int

    /** The session in which the rater was last shown (0: never). */
    fun lastPromptSession(): Int

    fun setLastPromptSession(session: Int)

    fun isRated(): Boolean

    fun isDismissed(): Boolean

    /** The rater has been answered: it is not shown again. */
    fun flush()
}
