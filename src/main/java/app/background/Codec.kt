/*
 * Two methods pair a byte array with its text form, one for each direction.
 */
package app.background

/**
 * Turns the signer's binary values into header-safe text and back.
 */
interface Codec {
    fun encode(bytes: ByteArray): String

    fun decode(text: String): ByteArray
}
