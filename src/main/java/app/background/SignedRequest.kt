package app.background

import javax.crypto.SecretKey

/**
 * A request signed by [RequestSigner.signRequest]; [macKey] is kept to verify and decrypt the
 * response.
 */
data class SignedRequest(
    val signature: String,
    val macKey: SecretKey,
    val timestamp: Long,
    val deviceId: String,
    val mac: ByteArray,
    val httpMethod: String,
    val path: String,
    val encodedMacKey: String,
) {
    /**
     * Uses Any.toString, so the key and signature never appear in the string.
     */
    override fun toString() = super.toString()
}
