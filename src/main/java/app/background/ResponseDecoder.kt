/*
 * Gunzips a whole byte array in memory; use closes the stream even when the input is malformed.
 */
package app.background

import java.util.zip.GZIPInputStream

/**
 * Unpacks a decrypted response body, which is sent gzip-compressed.
 */
object ResponseDecoder {
    fun decode(bytes: ByteArray): ByteArray = GZIPInputStream(bytes.inputStream()).use { it.readBytes() }
}
