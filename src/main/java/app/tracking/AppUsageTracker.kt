/*
 * Defines the state the rate-the-app logic reads and writes: session counters, first-open and
 * prompt state. Only two members have bodies. usageCount returns sessionCount, and favoriteCount
 * builds a fresh UserContent on each call and counts its favourite radios. Every other value
 * depends on the implementing class.
 */
package app.tracking

import app.media.UserContent

/**
 * Counts the app's launches, remembers the first open, the current session's times and what the
 * rate-the-app prompt has done.
 */
interface AppUsageTracker {
    val sessionCount: Int

    /**
     * An implementation that doesn't override this reports the same number as sessionCount.
     */
    val usageCount: Int get() = sessionCount

    fun getLaunchCount(): Int

    fun isFirstOpenTracked(): Boolean

    fun setFirstOpen(timestamp: Long, versionName: String)

    /** When the app last went to the background, in seconds (0: not since the session began). */
    val sessionStart: Long

    /** When the current session began, in seconds. */
    val installTime: Long

    fun setSessionStart(time: Long)

    /** Begins a new session at [now] (seconds). */
    fun resetSession(now: Long)

    /** The number of the current session. */
    fun totalSessions(): Int

    /** The session in which the rater was last shown (0: never). */
    fun lastPromptSession(): Int

    fun setLastPromptSession(session: Int)

    fun isRated(): Boolean

    fun isDismissed(): Boolean

    /** The rater has been answered: it is not shown again. */
    fun flush()

    /** How many stations and podcasts the user keeps as favourites. */
    fun favoriteCount(): Int = UserContent().getFavoriteRadios().size
}
