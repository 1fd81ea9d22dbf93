/*
 * Callers pass volume key events here and consume the event when the result is true. Other keys, a
 * missing cast context and a session that is not connected all give false, so the phone's own
 * volume handling applies.
 */
package com.garlano.coreprovider.cast

import android.view.KeyEvent
import com.google.android.gms.cast.framework.CastContext

/**
 * While a cast session is connected, the hardware volume keys change the cast device's volume
 * instead of the phone's.
 */
object GoogleCastVolumeHelper {

    private const val VOLUME_STEP = 0.05

    /** Returns true when the key event was used for the cast volume. */
    fun processVolumeEvents(event: KeyEvent): Boolean {
        val delta = when (event.keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> VOLUME_STEP
            KeyEvent.KEYCODE_VOLUME_DOWN -> -VOLUME_STEP
            else -> return false
        }
        // No cast context (cast unavailable) or no connected session: the phone handles the key.
        val session = runCatching { CastContext.getSharedInstance()?.sessionManager?.currentCastSession }.getOrNull()
        if (session == null || !session.isConnected) return false
        // Both down and up events are consumed, but only a down event changes the volume, so one
        // press moves it one step. Example: 0.98 plus 0.05 is clamped to 1.0.
        if (event.action == KeyEvent.ACTION_DOWN) {
            runCatching { session.volume = (session.volume + delta).coerceIn(0.0, 1.0) }
        }
        return true
    }
}
