/*
 * Keeps a sliding window of the most recent polling durations, capped at AdapterManager's
 * maxStats, and reports their average.
 */
package p.haeg.adapter

data class DynamicPollerStats(
    val polling_durations: MutableList<Long> = mutableListOf()
) {
    fun addDuration(duration: Long) {
        polling_durations.add(duration)
        // After each add, the list holds at most maxStats entries, because the oldest one is
        // dropped.
        if (polling_durations.size > AdapterManager.getInstance().maxStats) {
            polling_durations.removeFirst()
        }
    }

    /**
     * toLong truncates the average, so [10, 15] gives 12. An empty list returns default.
     */
    fun averageOrDefault(default: Long) =
        if (polling_durations.isNotEmpty()) polling_durations.average().toLong() else default
}
