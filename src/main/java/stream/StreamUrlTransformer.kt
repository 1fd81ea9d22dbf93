/*
 * Implementations map one URL string to another, and the player receives the result.
 */
package stream

/**
 * Turns a station's stream URL into the URL handed to the player.
 */
interface StreamUrlTransformer {
    fun resolve(streamToPlay: String): String
}
