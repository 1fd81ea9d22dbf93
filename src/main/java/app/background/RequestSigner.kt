/*
 * Signs outgoing requests and verifies the signed responses. signRequest builds a MAC input from
 * the body hash (POST only), deviceId, timestamp and path, and signs it with HMAC-SHA256 under a
 * new AES key. It returns a SignedRequest that holds the key and an RSA-encrypted copy of it.
 * verifyResponse reuses that key to check the timestamp, signature and content type, then returns
 * the body, decrypted when it is text/plain.
 */
package app.background

import java.io.IOException
import java.security.Key
import java.util.Arrays

object RequestSigner {
    fun verifyResponse(
        source: SignedRequest,
        message: String?,
        headers: Map<String, String>,
        codec: Codec,
        timestamp: Long,
        timestampTolerance: Long,
    ): ResultWrapper<String?> {
        return ResultWrapper.Companion.runCatching {
            val macKey = source.macKey
            val responseTimestamp = headers["de-timestamp"]?.toLongOrNull()
                ?: throw MissingTimestampException()

            // Only responses older than the tolerance fail. For example, timestamp 1000, response
            // 900 and tolerance 50 give 100 > 50, which throws, while a response timestamp ahead
            // of timestamp gives a negative difference and passes.
            if (timestamp - responseTimestamp > timestampTolerance) throw TimestampExpiredException()

            // substringAfter keeps the whole header value when the DEApiV1Sig marker is absent.
            val signature = headers["de-signature"]?.substringAfter("DEApiV1Sig")?.trim()
                ?: throw MissingSignatureException()
            if (signature.isBlank()) throw EmptySignatureException()

            val decodedSignature = codec.decode(signature)

            // Dropping parameters makes "application/json; charset=utf-8" match the JSON case
            // below.
            val contentType = headers["content-type"]?.substringBefore(";")
                ?: throw MissingContentTypeException()
            if (contentType.isBlank()) throw EmptyContentTypeException()

            val messageBytes = message?.toByteArray(Charsets.UTF_8) ?: byteArrayOf()
            val computedMac = computeMac(CryptoKt.md5(messageBytes), contentType, responseTimestamp, source.path)

            if (!Arrays.equals(CryptoKt.hmacSha256(macKey, computedMac), decodedSignature)) {
                throw SignatureMismatchException()
            }
            // A null message yields null whatever the content type.
            if (message == null) null else when (contentType) {
                "application/json" -> message
                "text/plain" -> decrypt(macKey, macKey.algorithm, codec, message)
                else -> throw UnsupportedContentTypeException()
            }
        }
    }

    fun signRequest(
        httpMethod: String,
        path: String,
        message: String,
        deviceId: String,
        codec: Codec,
        publicKeyBytes: ByteArray,
        timestamp: Long
    ): SignedRequest {
        val publicKey = CryptoKt.publicKeyFrom("RSA", publicKeyBytes)
        // "v1/x" and "/v1/x" sign the same path.
        val apiPath = if (!path.startsWith("/")) "/${path}" else path
        val macKey = CryptoKt.generateSecretKey("AES", 256)
        val encodedMacKey =
            codec.encode(CryptoKt.encrypt(publicKey, macKey.encoded, "RSA/NONE/PKCS1Padding"))
        val content = if (httpMethod == "POST") CryptoKt.md5(message.toByteArray(Charsets.UTF_8)) else null
        val computedMac = computeMac(bytes = content, contentType = deviceId, timestamp = timestamp, path = apiPath)

        val encodedMac = codec.encode(CryptoKt.hmacSha256(macKey, computedMac))
        return SignedRequest(encodedMac, macKey, timestamp, deviceId, computedMac, httpMethod, apiPath, encodedMacKey)
    }

    @Throws(IOException::class)
    fun decrypt(macKey: Key, algorithm: String, codec: Codec, encoded: String): String {
        val encrypted = codec.decode(encoded)
        val decrypted = CryptoKt.decrypt(macKey, encrypted, algorithm)
        return ResponseDecoder.decode(decrypted).decodeToString()
    }

    /**
     * Appends the UTF-8 bytes of contentType, timestamp and path with no separators. For example,
     * "a", 12 and "/p" give bytes followed by "a12/p".
     */
    fun computeMac(bytes: ByteArray?, contentType: String, timestamp: Long, path: String): ByteArray {
        val message = "$contentType$timestamp$path".toByteArray(Charsets.UTF_8)
        return if (bytes != null) bytes + message else message
    }
}
