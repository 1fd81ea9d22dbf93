/*
 * verifyPurchase rejects empty inputs, builds an RSA public key from the base64 X.509 bytes, and
 * then checks the base64 signature over the signed data. A bad key is reported by throwing
 * IOException, while a bad signature or any failure during verification only gives false.
 */
package security

import android.util.Base64
import java.io.IOException
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a store purchase's signature against the app's base64 RSA public key.
 */
object Security {

    /** True only when [signature] is a valid SHA1withRSA signature of [signedData]. */
    @Throws(IOException::class)
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) {
            return false
        }
        return verify(generatePublicKey(base64PublicKey), signedData, signature)
    }

    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        try {
            val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: InvalidKeySpecException) {
            // Key problems surface as IOException, the one exception verifyPurchase declares, so
            // callers can tell a broken key from an invalid purchase.
            throw IOException("Invalid key specification: $e")
        } catch (e: IllegalArgumentException) {
            // Base64.decode throws IllegalArgumentException on malformed base64, which is mapped
            // to the same IOException.
            throw IOException("Invalid key: $e")
        }
    }

    private fun verify(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        val signatureBytes = try {
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            // An undecodable signature is treated as an invalid purchase, not as an error.
            return false
        }
        return try {
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(publicKey)
            // Kotlin's toByteArray encodes as UTF-8, so the bytes checked are those of the exact
            // string the store signed.
            verifier.update(signedData.toByteArray())
            verifier.verify(signatureBytes)
        } catch (e: Exception) {
            false
        }
    }
}
