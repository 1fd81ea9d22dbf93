/*
 * tag() returns the same fixed text on every call, for use as an android.util.Log tag.
 */
package app.audio

/**
 * Log tag of the audio helpers.
 */
object LogTag {
    fun tag(): String = "Audio"
}
