/*
 * Holds the default-position value and the log tag, so callers share one value of each.
 */
package app.player.remote

/**
 * Shared values of the playback controller.
 */
object PlayerUtils {
    /** A negative start position means the player's default position (the live edge for live streams). */
    fun defaultPosition(): Long = -1L

    fun logTag(): String = "LocalRemotePlayer"
}
