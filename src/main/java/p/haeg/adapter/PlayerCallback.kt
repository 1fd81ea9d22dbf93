/*
 * Declared as a fun interface, so Kotlin callers can pass a lambda.
 */
package p.haeg.adapter

/** Told what a player lookup found. */
fun interface PlayerCallback {
    fun onPlayerInfo(playerInfo: PlayerInfo)
}
