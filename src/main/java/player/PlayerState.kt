/*
 * One process-wide flag, volatile so a write on one thread is seen on others; only
 * setPlayRequested changes it.
 */
package player

/**
 * Whether the user asked for playback from a screen, read when the player reports it started.
 */
object PlayerState {
    @Volatile
    var isPlayRequested: Boolean = false
        private set

    fun setPlayRequested(requested: Boolean) {
        isPlayRequested = requested
    }
}
