/*
 * A service reports whether it is enabled, gives a delay wish, and runs a suspending sync that
 * returns its result.
 */
package p.haeg.adapter

/**
 * One configuration source that the sync loop downloads each round.
 */
interface AhService {
    fun isEnabled(): Boolean

    suspend fun sync(ahCallback: AhCallback): SyncResult

    fun markStarted()

    /** Milliseconds until this service wants its next round; 0 or less has no wish. */
    fun getDelay(): Long

    fun prepare()
}
