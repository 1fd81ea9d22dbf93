/*
 * A single callback; connected true means playback moved to the remote player, false that it moved
 * back.
 */
package playerlisteners

/**
 * Told when playback moves to or from a remote player; [wasPlaying] is the state before the switch.
 */
interface RemoteConnectionListener {
    fun onRemoteConnectionChanged(connected: Boolean, wasPlaying: Boolean)
}
