/*
 * One focus request is built at construction and reused. requestFocus asks for full, lasting focus
 * for music playback and reports whether it was granted. abandonFocus releases that same request.
 */
package app.audio

import android.content.Context
import android.media.AudioManager
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat

/**
 * Holds the audio focus while a playable plays, and gives it back when playback stops.
 */
class AudioFocusManager(context: Context) {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * The same request object must be passed when abandoning focus, which is why it is kept as a
     * field rather than rebuilt.
     */
    private val request = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
        .setAudioAttributes(
            AudioAttributesCompat.Builder()
                .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                .build()
        )
        .setOnAudioFocusChangeListener { }
        .build()

    fun requestFocus(): Boolean =
        AudioManagerCompat.requestAudioFocus(audioManager, request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED

    fun abandonFocus() {
        AudioManagerCompat.abandonAudioFocusRequest(audioManager, request)
    }
}
