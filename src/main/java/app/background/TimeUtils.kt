/*
 * Static helper for elapsed milliseconds; the overloads let Java callers omit nowMs.
 */
package app.background

object TimeUtils {
    /**
     * Milliseconds from [timeMs] to [nowMs]; negative for a time in the future.
     */
    @JvmStatic
    @JvmOverloads
    fun elapsedMillisSince(timeMs: Long, nowMs: Long = System.currentTimeMillis()): Long = nowMs - timeMs
}
