/*
 * Thin wrappers over JCA classes for building keys from bytes, generating keys, running a cipher,
 * computing an HMAC and taking a digest. Most methods catch any Throwable and hand it to rethrow$,
 * which throws it unchanged, so checked exceptions such as NoSuchAlgorithmException surface
 * without being declared; privateKeyFrom declares its exceptions instead. encrypt and decrypt
 * share cipherDoFinal and differ only in the mode passed.
 */
package app.background;

import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

public abstract class CryptoKt {
   /**
    * The key hands back the given array itself on every getEncoded call, so later writes to that
    * array change the key's bytes.
    */
   public static final SecretKey secretKeyOf(byte[] encoded, final String algorithm, final String format) {
      return new SecretKey() {
         public String getAlgorithm() {
            return algorithm;
         }

         public byte[] getEncoded() {
            return encoded;
         }

         public String getFormat() {
            return format;
         }
      };
   }

   public static byte[] encrypt(Key key, byte[] data, String transformation) {
      return cipherDoFinal(Cipher.ENCRYPT_MODE, key, data, transformation);
   }

   public static byte[] decrypt(Key key, byte[] data, String transformation) {
      return cipherDoFinal(Cipher.DECRYPT_MODE, key, data, transformation);
   }

   public static final SecretKey generateSecretKey(String algorithm, int keySize) {
      try {
         KeyGenerator generator = KeyGenerator.getInstance(algorithm);
         // A new SecureRandom is built on each call and used as the randomness source for the key.
         generator.init(keySize, new SecureRandom());
         return generator.generateKey();
      } catch (Throwable e) {
         throw rethrow$(e);
      }
   }

   /**
    * Expects PKCS#8-encoded bytes and lets KeyFactory's checked exceptions propagate as declared.
    */
   public static final PrivateKey privateKeyFrom(String algorithm, byte[] encoded) throws NoSuchAlgorithmException, InvalidKeySpecException {
      KeyFactory factory = KeyFactory.getInstance(algorithm);
      return factory.generatePrivate(new PKCS8EncodedKeySpec(encoded));
   }

   /**
    * Expects X.509 SubjectPublicKeyInfo bytes, the standard encoding for public keys.
    */
   public static final PublicKey publicKeyFrom(String algorithm, byte[] encoded) {
      try {
         KeyFactory factory = KeyFactory.getInstance(algorithm);
         return factory.generatePublic(new X509EncodedKeySpec(encoded));
      } catch (Throwable e) {
         throw rethrow$(e);
      }
   }

   /**
    * A new Cipher is created and initialized on every call, so no state carries over between
    * calls. The transformation string picks the algorithm, mode and padding, as in
    * Cipher.getInstance.
    */
   public static byte[] cipherDoFinal(int mode, Key key, byte[] data, String transformation) {
      try {
         Cipher cipher = Cipher.getInstance(transformation);
         cipher.init(mode, key);
         return cipher.doFinal(data);
      } catch (Throwable e) {
         throw rethrow$(e);
      }
   }

   public static byte[] hmacSha256(SecretKey key, byte[] value) {
      try {
         Mac mac = Mac.getInstance("HmacSHA256");
         mac.init(key);
         return mac.doFinal(value);
      } catch (Throwable e) {
         throw rethrow$(e);
      }
   }

   public static byte[] md5(byte[] value) {
      try {
         MessageDigest digest = MessageDigest.getInstance("MD5");
         return digest.digest(value);
      } catch (Throwable e) {
         throw rethrow$(e);
      }
   }

   // rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so no cast happens at run time and the original
      // exception object is thrown. Callers write throw rethrow$(e) so that the compiler treats
      // that path as ending.
      throw (T) thrown;
   }
}
