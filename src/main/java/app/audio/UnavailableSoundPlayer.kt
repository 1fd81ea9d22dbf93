/*
 * Plays a bundled asset sound once through a MediaPlayer and lets callers stop it or free it.
 * Every operation takes the same lock, so playback setup, stopping and releasing never interleave
 * on the shared player field. Each play call releases the previous player before building a new
 * one; release() must be called when the sound is no longer needed.
 */
package app.audio

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import java.io.IOException

class UnavailableSoundPlayer(private val context: Context) : SoundPlayer {

    private val lock = Any()
    private var mediaPlayer: MediaPlayer? = null

    /** Stops playback of the unavailable sound. */
    override fun stopPlayback() {
        synchronized(lock) {
            try {
                mediaPlayer?.stop()
            } catch (e: IllegalStateException) {
                // stop() throws on a player that is not prepared or started, so stopping is
                // tolerated even after playback ends.
                e.printStackTrace()
            }
        }
    }

    /** Plays the unavailable sound. */
    override fun playUnavailableSound(onComplete: () -> Unit) {
        synchronized(lock) {
            // Release any previous player before creating a new one
            mediaPlayer?.release()

            // Loads unavailable MP3
            val afd = context.assets.openFd("station_not_available.mp3")
            try {
                val player = MediaPlayer()
                // Stored before setup so stopPlayback and release can still reach it if a later
                // step fails.
                mediaPlayer = player
                player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                player.isLooping = false
                player.setOnCompletionListener { onComplete() }
                // prepare() is synchronous, so the lock is held until the asset is ready.
                player.prepare()
                player.start()
            } catch (e: IOException) {
                Log.d(LogTag.tag(), "Error playing the unavailable sound")
            } finally {
                // MediaPlayer does not need the descriptor open after setDataSource returns, so it
                // is closed on every path.
                afd.close()
            }
        }
    }

    /** Releases the media player. */
    override fun release() {
        synchronized(lock) {
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }
}
