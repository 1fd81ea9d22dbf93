/*
 * Adds to the MediaPlayer contract an RxJava stream of the four connection states, so callers can
 * follow the device link.
 */
package remoteplayback

import io.reactivex.Observable
import playback.MediaPlayer

/**
 * A player on another device: plays like a local player and publishes its connection state.
 */
interface Player : MediaPlayer {

    fun observeState(): Observable<PlayerState>

    enum class PlayerState { CONNECTING, DISCONNECTING, CONNECTED, NOT_CONNECTED }
}
