/*
 * As a ContentObserver, it rereads the music stream volume on every change. It calls back only
 * when the level differs from the last one seen, scaled by the stream's maximum.
 */
package app.audio

import android.app.Application
import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler

/**
 * Watches the system settings for media volume changes and reports the new volume (0..1).
 */
class VolumeObserver(
    handler: Handler,
    application: Application,
    private val onVolumeChanged: (volume: Float, fromSystem: Boolean) -> Unit,
) : ContentObserver(handler) {

    private val audioManager = application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Seeded at construction, so a first change that leaves the starting level as it was is
     * dropped.
     */
    private var lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

    override fun onChange(selfChange: Boolean) {
        val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        if (volume == lastVolume) return
        lastVolume = volume
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Example: level 7 of a maximum of 15 gives about 0.47, and a maximum of 0 gives 0. A
        // selfChange of true is passed on as fromSystem false.
        onVolumeChanged(if (max > 0) volume.toFloat() / max else 0f, !selfChange)
    }
}
