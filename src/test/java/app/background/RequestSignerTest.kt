/*
 * Builds response headers as RequestSigner expects them. It takes an MD5 of the body, combines it
 * with the content type, the timestamp and the path through computeMac, then applies HMAC-SHA256
 * with the shared key and Base64. It checks that verifyResponse accepts a matching response and
 * refuses a changed body, an old timestamp and a missing signature.
 */
package app.background

import java.util.Base64
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RequestSignerTest {

    private val codec = object : Codec {
        override fun encode(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)
        override fun decode(text: String): ByteArray = Base64.getDecoder().decode(text)
    }
    /**
     * The signing helper and the request share one fixed 32-byte key, so both sides compute the
     * same MAC.
     */
    private val key = SecretKeySpec(ByteArray(32) { it.toByte() }, "AES")
    private val request = SignedRequest("", key, 1_000L, "device", byteArrayOf(), "POST", "/v1/geo", "")

    private fun headers(body: String, timestamp: Long): Map<String, String> {
        val mac = RequestSigner.computeMac(CryptoKt.md5(body.toByteArray()), "application/json", timestamp, "/v1/geo")
        return mapOf(
            "de-timestamp" to timestamp.toString(),
            "de-signature" to "DEApiV1Sig " + codec.encode(CryptoKt.hmacSha256(key, mac)),
            "content-type" to "application/json; charset=utf-8",
        )
    }

    /**
     * now defaults to 2,000 and the allowed age is 5,000 ms, so a timestamp of 1,500, which is 500
     * ms old, passes.
     */
    private fun verify(body: String, headers: Map<String, String>, now: Long = 2_000L) =
        RequestSigner.verifyResponse(request, body, headers, codec, now, 5_000L)

    @Test
    fun signedJsonResponseIsReturnedAndTamperingIsRefused() {
        val result = verify("""{"pc":"1010"}""", headers("""{"pc":"1010"}""", 1_500L))
        assertEquals("""{"pc":"1010"}""", (result as ResultWrapper.Success).value)

        // The body changes but the headers still sign the original body, so the recomputed MAC
        // differs.
        val tampered = verify("""{"pc":"9999"}""", headers("""{"pc":"1010"}""", 1_500L))
        assertTrue((tampered as ResultWrapper.Failure).exception is SignatureMismatchException)
    }

    @Test
    fun staleOrUnsignedResponsesFail() {
        // At now 10,000 the timestamp is 8,500 ms old, beyond the 5,000 ms limit.
        val stale = verify("{}", headers("{}", 1_500L), now = 10_000L)
        assertTrue((stale as ResultWrapper.Failure).exception is TimestampExpiredException)

        // Subtracting the key from the map drops only the signature header and keeps the timestamp
        // and content type.
        val unsigned = verify("{}", headers("{}", 1_500L) - "de-signature")
        assertTrue((unsigned as ResultWrapper.Failure).exception is MissingSignatureException)
    }
}
